package me.Ralvimex.tasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.tasks.filesystem.FileWorkstation;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.CommandBlock;
import org.bukkit.entity.Player;

/**
 * Stores and manages all of the current issues, bugs, and tasks that have been submitted.
 */
public class ContentTaskManager {

	// Used to load data directory.
	private Core mPlugin;

	// All loaded tasks.
	private List<ContentTask> mTasks = new ArrayList<>();

	// Each player's FileWorkstation, by player UUID.
	private Map<UUID, FileWorkstation> mWorkstations = new HashMap<>();

	public ContentTaskManager(Core plugin) {
		this.mPlugin = plugin;
	}

	/**
	 * Get a player's FileWorkstation, or null.
	 *
	 * @param uuid The UUID of the player to retrieve for.
	 * @return The FileWorkstation for that player, or null if not set.
	 */
	public FileWorkstation getWorkstation(UUID uuid) {
		return this.mWorkstations.get(uuid);
	}

	/**
	 * Target a FileWorkstation for players to use.
	 *
	 * @param player The player.
	 */
	@SuppressWarnings("deprecation")
	public void targetWorkstation(Player player) {

		// Get the player's target block.
		Block targetBlock = player.getTargetBlockExact(4);
		// A workstation is created and kept even when the target block turns out to be invalid.
		FileWorkstation workstation = this.getWorkstation(player.getUniqueId());

		// If we didn't already have a workstation, create one now.
		if (workstation == null) {
			workstation = new FileWorkstation(mPlugin, player);
			this.mWorkstations.put(player.getUniqueId(), workstation);
		}

		// If our target block is a command block, assign it.
		if (targetBlock != null && targetBlock.getState() instanceof CommandBlock) {
			CommandBlock commandBlock = (CommandBlock) targetBlock.getState();
			// The workstation stores the block state object that getState returned, not the block
			// itself.
			workstation.mWorkStation = commandBlock;

			player.sendMessage(ChatColor.GREEN + "Workstation targetted. Files that you export will now go into this command block.");

			player.getWorld().playSound(targetBlock.getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1f, 1.75f);
			ParticleEffect.EXPLOSION_NORMAL.display(0.25f, 0.25f, 0.25f, 0.1f, 20, targetBlock.getBoundingBox().getCenter().toLocation(player.getWorld()), 40);
		}

		// Otherwise we were looking at an invalid block.
		else {
			player.sendMessage(ChatColor.RED + "Invalid target block! You must target a Command Block!");
		}
	}

	/**
	 * Get the highest ticket ID.
	 *
	 * @return The highest ID or -1.
	 */
	public int getHighestId() {
		// Stays -1 when no tasks are loaded.
		int highestId = -1;

		for (ContentTask task : this.mTasks) {
			if (task.mId >= highestId) {
				highestId = task.mId;
			}
		}

		return highestId;
	}

	/**
	 * Get the current list of tasks.
	 *
	 * @return The List of ContentTasks that are part of this ContentTaskManager.
	 */
	public List<ContentTask> getTasks() {
		// Returns the live list, so callers that change it change the manager's tasks.
		return this.mTasks;
	}

	/**
	 * Get a filtered list of tasks, based on type and/or priority.
	 *
	 * @param taskType The ContentTaskType to filter by. Can be null.
	 * @param priority If 1 or higher, filter by this priority value.
	 * @return The tasks matching the filters.
	 */
	public List<ContentTask> getTasks(ContentTaskType taskType, int priority) {
		List<ContentTask> tasks = new ArrayList<>();

		for (ContentTask task : this.mTasks) {
			if (taskType == null || task.mTaskType == taskType) {
				// A priority of 0 or below turns this filter off. For example, (null, 0) returns
				// every task.
				if (priority < 1 || task.mPriority == priority) {
					tasks.add(task);
				}
			}
		}

		return tasks;
	}

	/**
	 * Get a task by a given ID.
	 *
	 * @param id The ID of the task.
	 * @return The ContentTask, or null if one doesn't exist there.
	 */
	public ContentTask getTask(int id) {
		// When IDs are duplicated, the first loaded task wins.
		for (ContentTask task : this.mTasks) {
			if (task.mId == id) {
				return task;
			}
		}

		return null;
	}

	/**
	 * Load all ContentTasks from the given content_tasks directory.
	 */
	public void loadTasks() {
		// Clearing first makes this a full reload from disk, which drops tasks that were never
		// saved.
		this.mTasks.clear();

		// Get content_tasks directory.
		File folder = new File(mPlugin.getDataFolder() + File.separator + "content_tasks");

		if (!folder.exists()) {
			// The folder is created here because saveTasks writes into it and FileWriter does not
			// create missing folders.
			folder.mkdirs();
		}

		// Iterate over files.
		for (File file : folder.listFiles()) {
			this.loadTaskFiles(file);
		}
	}

	/**
	 * Load the contents of a file/directory into the ContentTasks list.
	 *
	 * @param file The File we're going to read.
	 */
	private void loadTaskFiles(File file) {
		// Subdirectories are loaded recursively, but saveTasks always writes to the top folder by
		// ID.
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				this.loadTaskFiles(f);
			}
		} else { // Otherwise, load it if it is a JSON file.
			// The match is case-insensitive, so .JSON files load too. Other files are ignored.
			if (file.getName().toLowerCase().endsWith(".json")) {
				JsonParser parser = new JsonParser();

				// A file that fails to read or parse is logged and skipped, so the remaining files
				// still load.
				try (FileReader reader = new FileReader(file)) {
					JsonObject json = parser.parse(reader).getAsJsonObject();
					ContentTask task = new ContentTask(json);
					this.mTasks.add(task);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Save all of the tasks.
	 */
	public void saveTasks() {

		// Copy the List to prevent ConcurrentModificationException.
		List<ContentTask> tasks = new ArrayList<>(this.mTasks);

		// Save asynchronously, or at once while the plug-in is disabling and may not schedule tasks.
		Runnable save = () -> {

			// Iterate over tasks.
			for (ContentTask task : tasks) {
				// Prepare for writing.
				Gson gson = new GsonBuilder().setPrettyPrinting().create();

				synchronized (this) {
					// A task deleted since the copy is skipped, so its file is not written again.
					if (!this.mTasks.contains(task)) continue;
					// Write the task to its corresponding file.
					try (FileWriter writer = new FileWriter(new File(mPlugin.getDataFolder() + File.separator + "content_tasks", task.mId + ".json"))) {
						// There is one file per task, named by ID and overwritten in full. Files of
						// removed tasks are left untouched.
						gson.toJson(task.getAsJsonObject(), writer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		if (mPlugin.isEnabled()) {
			Bukkit.getScheduler().runTaskAsynchronously(mPlugin, save);
		} else {
			save.run();
		}
	}

	/**
	 * Delete / close / remove a given ContentTask.
	 *
	 * @param task The ContentTask to delete.
	 * @return If the deletion was successful.
	 *
	 * @throws Exception If it fails to.
	 */
	public synchronized boolean deleteTask(ContentTask task) throws Exception {
		// The task leaves the list even when the file delete below fails.
		this.mTasks.remove(task);

		// Prepare to delete the corresponding JSON file.
		File file = new File(mPlugin.getDataFolder() + File.separator + "content_tasks", task.mId + ".json");
		// This is the same path that saveTasks writes to. The method either returns true or
		// throws; it never returns false.
		if (file.delete()) {
			return true;
		}

		// This is also thrown when the task was never saved, because delete returns false for a
		// missing file.
		throw new Exception("Fail to delete ContentTask #" + task.mId);
	}

}
