/*
 * Holds room and dungeon definitions loaded from JSON files in two in-memory lists and finds them
 * by id, ignoring case. loadDungeons empties both lists and then reads rooms and dungeons again,
 * so it can be called again to reload. Each Dungeon keeps a reference to this manager and looks
 * its rooms up through getRoom when an instance is generated. Lookups return the first match in
 * load order, or null when no id matches.
 */
package me.Ralvimex.dungeons.rework;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

/**
 * Rooms from dungeons/rooms/ and dungeons from dungeons/dungeons/ in the data folder.
 */
public class DungeonManager {

	private final Core mPlugin;
	private final List<DungeonRoom> mRooms = new ArrayList<>();
	private final List<Dungeon> mDungeons = new ArrayList<>();

	public DungeonManager(Core plugin) {
		mPlugin = plugin;
	}

	public List<Dungeon> getDungeons() {
		return mDungeons;
	}

	public Dungeon getDungeon(String id) {
		for (Dungeon dungeon : mDungeons) {
			if (dungeon.mId.equalsIgnoreCase(id)) {
				return dungeon;
			}
		}
		return null;
	}

	public DungeonRoom getRoom(String id) {
		for (DungeonRoom room : mRooms) {
			if (room.mId.equalsIgnoreCase(id)) {
				return room;
			}
		}
		return null;
	}

	public void loadDungeons() {
		mRooms.clear();
		mDungeons.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Dungeons...");
		File folder = new File(mPlugin.getDataFolder(), "dungeons");
		// The returned counts include only files whose loader finished without throwing.
		int rooms = loadFiles(new File(folder, "rooms"), json -> mRooms.add(new DungeonRoom(json)));
		int dungeons = loadFiles(new File(folder, "dungeons"), json -> mDungeons.add(new Dungeon(this, json)));
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + rooms + " Rooms and " + dungeons + " Dungeons!");
	}

	/**
	 * Reads every .json file under the folder, recursively; a bad file is reported and skipped.
	 */
	private int loadFiles(File file, Consumer<JsonObject> loader) {
		int loaded = 0;
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				loaded += loadFiles(f, loader);
			}
		} else if (!file.exists()) {
			file.mkdirs();
		} else if (file.getName().endsWith(".json")) {
			try (FileReader reader = new FileReader(file)) {
				loader.accept(new JsonParser().parse(reader).getAsJsonObject());
				// Counted only after the loader returns, so a file whose JSON or constructor
				// throws is not counted.
				loaded++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loaded;
	}
}
