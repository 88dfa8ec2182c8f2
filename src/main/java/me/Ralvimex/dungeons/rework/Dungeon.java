package me.Ralvimex.dungeons.rework;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.Ralvimex.dungeons.DoorDirection;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;

/**
 * A dungeon read from dungeons/dungeons/: "id", "displayName", "startRoom", the room ids it may
 * use ("rooms") and how many rooms an instance has at most ("size", 10 by default).
 */
public class Dungeon {

	private static final Random RAND = new Random();

	private final DungeonManager mManager;
	public final String mId;
	public final String mDisplayName;
	public final String mStartRoom;
	public final List<String> mRooms = new ArrayList<>();
	public final int mSize;

	public Dungeon(DungeonManager manager, JsonObject json) {
		mManager = manager;
		mId = json.get("id").getAsString();
		mDisplayName = json.has("displayName") ? ChatColor.translateAlternateColorCodes('&', json.get("displayName").getAsString()) : mId;
		mStartRoom = json.get("startRoom").getAsString();
		for (JsonElement element : json.get("rooms").getAsJsonArray()) {
			mRooms.add(element.getAsString());
		}
		mSize = json.has("size") ? json.get("size").getAsInt() : 10;
	}

	/**
	 * Builds a new world for one run of this dungeon and puts the player in its first room. The
	 * start room is copied first; then, while rooms are left, a random open door gets a random
	 * room with a door facing back at it, placed so the two doors meet, if it overlaps no room
	 * already placed. A door no room fits stays closed.
	 */
	public void generateInstance(Player player) {
		DungeonRoom start = mManager.getRoom(mStartRoom);
		if (start == null) {
			FormattedMessage.sendMessage(player, MessageFormat.DUNGEONS, ChatColor.RED + "The start room " + mStartRoom + " does not exist.");
			return;
		}
		World world = Bukkit.createWorld(new WorldCreator("dungeon_" + mId + "_" + UUID.randomUUID().toString().substring(0, 8)));

		List<int[]> boxes = new ArrayList<>();
		List<int[]> openDoors = new ArrayList<>();
		int[] startOffset = { -start.mMin[0], 0, -start.mMin[2] };
		place(start, startOffset, null, world, boxes, openDoors);
		int placed = 1;

		while (placed < mSize && !openDoors.isEmpty()) {
			// {x, y, z, direction ordinal} of a door in the instance.
			int[] door = openDoors.remove(RAND.nextInt(openDoors.size()));
			DoorDirection dir = DoorDirection.values()[door[3]];
			// The joining room's door goes on the block just outside this one.
			int stepX = door[0] + dir.mX;
			int stepZ = door[2] + dir.mZ;
			DungeonRoom.Door fit = null;
			DungeonRoom fitRoom = null;
			int[] offset = null;

			List<String> pool = new ArrayList<>(mRooms);
			Collections.shuffle(pool, RAND);
			for (String id : pool) {
				DungeonRoom room = mManager.getRoom(id);
				if (room == null) continue;
				for (DungeonRoom.Door candidate : room.mDoors) {
					if (candidate.mDirection != dir.getOpposite()) continue;
					int[] off = { stepX - candidate.mPos[0], door[1] - candidate.mPos[1], stepZ - candidate.mPos[2] };
					if (!overlaps(room, off, boxes)) {
						fit = candidate;
						fitRoom = room;
						offset = off;
						break;
					}
				}
				if (fit != null) break;
			}

			if (fit != null) {
				place(fitRoom, offset, fit, world, boxes, openDoors);
				placed++;
			}
		}

		Location spawn = new Location(world, start.mSpawn[0] + startOffset[0] + 0.5, start.mSpawn[1], start.mSpawn[2] + startOffset[2] + 0.5);
		world.setSpawnLocation(spawn);
		player.teleport(spawn);
		FormattedMessage.sendMessage(player, MessageFormat.DUNGEONS, ChatColor.GREEN + "Entered " + mDisplayName + ChatColor.GREEN + " (" + placed + " rooms).");
	}

	private static boolean overlaps(DungeonRoom room, int[] off, List<int[]> boxes) {
		for (int[] box : boxes) {
			boolean apart = false;
			for (int i = 0; i < 3; i++) {
				if (room.mMax[i] + off[i] < box[i] || room.mMin[i] + off[i] > box[i + 3]) {
					apart = true;
					break;
				}
			}
			if (!apart) return true;
		}
		return false;
	}

	/**
	 * Copies the room's blocks into the instance, shifted by offset, and opens its other doors.
	 */
	public static void place(DungeonRoom room, int[] off, DungeonRoom.Door joined, World world, List<int[]> boxes, List<int[]> openDoors) {
		World source = room.getWorld();
		for (int x = room.mMin[0]; x <= room.mMax[0]; x++) {
			for (int y = room.mMin[1]; y <= room.mMax[1]; y++) {
				for (int z = room.mMin[2]; z <= room.mMax[2]; z++) {
					world.getBlockAt(x + off[0], y + off[1], z + off[2]).setBlockData(source.getBlockAt(x, y, z).getBlockData(), false);
				}
			}
		}
		boxes.add(new int[] { room.mMin[0] + off[0], room.mMin[1] + off[1], room.mMin[2] + off[2], room.mMax[0] + off[0], room.mMax[1] + off[1], room.mMax[2] + off[2] });
		for (DungeonRoom.Door door : room.mDoors) {
			if (door != joined) {
				openDoors.add(new int[] { door.mPos[0] + off[0], door.mPos[1] + off[1], door.mPos[2] + off[2], door.mDirection.ordinal() });
			}
		}
	}
}
