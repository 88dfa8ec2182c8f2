/*
 * Holds every loot chest read from the JSON files in the loot_chests folder and its subfolders.
 * Loading clears the list and refills each chest once. The first load also starts one repeating
 * task that adds 20 ticks per second to each looted chest's counter and refills the chest when its
 * respawn ticks are reached. getLootChest returns the first chest at a given block, or null.
 */
package me.Ralvimex.items.loot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Loot chests from the JSON files under loot_chests/ in the data folder. Each is filled when
 * loaded, and a once-a-second check refills looted chests whose respawn time has passed.
 */
public class LootChestManager {

	private final Core mPlugin;
	private final List<LootChest> mLootChests = new ArrayList<>();
	/**
	 * Created once and kept across reloads; the null check in loadLootChests prevents a second
	 * timer from being started.
	 */
	private BukkitRunnable mRespawner = null;

	public LootChestManager(Core plugin) {
		mPlugin = plugin;
	}

	public LootChest getLootChest(Location loc) {
		for (LootChest chest : mLootChests) {
			if (chest.isAt(loc)) {
				return chest;
			}
		}
		return null;
	}

	public void loadLootChests() {
		mLootChests.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Loot Chests...");
		File folder = new File(mPlugin.getDataFolder(), "loot_chests");
		if (!folder.exists()) {
			folder.mkdirs();
		}

		int loaded = 0;
		for (File file : folder.listFiles()) {
			loaded += loadLootChestFiles(new JsonParser(), file);
		}
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Loot Chests!");

		if (mRespawner == null) {
			mRespawner = new BukkitRunnable() {
				@Override
				public void run() {
					for (LootChest chest : mLootChests) {
						if (chest.mLooted && chest.mRespawnTicks > 0) {
							// Counts in ticks to match the task's 20-tick period. For example,
							// respawn 30 gives 600 ticks, so the refill comes on the 30th run
							// after looting.
							chest.mTicksLooted += 20;
							if (chest.mTicksLooted >= chest.mRespawnTicks) {
								// refill resets the counter and the flag only when it succeeds, so
								// a chest whose refill fails stays looted and is tried again each
								// second.
								chest.refill();
							}
						}
					}
				}
			};
			mRespawner.runTaskTimer(mPlugin, 20, 20);
		}
	}

	private int loadLootChestFiles(JsonParser parser, File file) {
		int loaded = 0;
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				loaded += loadLootChestFiles(parser, f);
			}
		} else if (file.getName().endsWith(".json")) {
			try (FileReader reader = new FileReader(file)) {
				JsonObject json = parser.parse(reader).getAsJsonObject();
				LootChest chest = new LootChest(json);
				// A chest whose first refill fails is still added and counted, so the logged total
				// includes it.
				if (!chest.refill()) {
					Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Loot chest " + file.getName() + " is not at a container or names an unknown loot table.");
				}
				mLootChests.add(chest);
				loaded++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loaded;
	}
}
