package me.Ralvimex.dungeons.rework;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.dungeons.DoorDirection;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;

/**
 * A room built in a template world, read from dungeons/rooms/: "id", "world", the corners
 * "corner1" and "corner2" ("x,y,z"), "doors" [{"location": "x,y,z", "direction": DoorDirection}]
 * on its walls, and an optional "spawn" ("x,y,z") where players arrive when it is the first room.
 */
public class DungeonRoom {

	public static class Door {
		public final int[] mPos;
		public final DoorDirection mDirection;

		public Door(int[] pos, DoorDirection direction) {
			mPos = pos;
			mDirection = direction;
		}
	}

	public final String mId;
	public final String mWorldName;
	public final int[] mMin;
	public final int[] mMax;
	public final List<Door> mDoors = new ArrayList<>();
	public final int[] mSpawn;

	public DungeonRoom(JsonObject json) {
		mId = json.get("id").getAsString();
		mWorldName = json.get("world").getAsString();
		int[] a = parse(json.get("corner1").getAsString());
		int[] b = parse(json.get("corner2").getAsString());
		mMin = new int[] { Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2]) };
		mMax = new int[] { Math.max(a[0], b[0]), Math.max(a[1], b[1]), Math.max(a[2], b[2]) };
		if (json.has("doors")) {
			for (JsonElement element : json.get("doors").getAsJsonArray()) {
				JsonObject door = element.getAsJsonObject();
				mDoors.add(new Door(parse(door.get("location").getAsString()), DoorDirection.valueOf(door.get("direction").getAsString().toUpperCase())));
			}
		}
		mSpawn = json.has("spawn") ? parse(json.get("spawn").getAsString())
				: new int[] { (mMin[0] + mMax[0]) / 2, mMin[1] + 1, (mMin[2] + mMax[2]) / 2 };
	}

	/**
	 * The template world, loaded if it is not yet.
	 */
	public World getWorld() {
		World world = Bukkit.getWorld(mWorldName);
		return world != null ? world : Bukkit.createWorld(new WorldCreator(mWorldName));
	}

	private static int[] parse(String text) {
		String[] parts = text.split(",");
		return new int[] { (int) Math.floor(Double.parseDouble(parts[0].trim())), (int) Math.floor(Double.parseDouble(parts[1].trim())),
				(int) Math.floor(Double.parseDouble(parts[2].trim())) };
	}
}
