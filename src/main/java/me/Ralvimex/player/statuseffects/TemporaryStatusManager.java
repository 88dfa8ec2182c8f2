/*
 * Tracks the effects currently running and the status definitions loaded from disk.
 * TemporaryStatus.run and cancel add and remove effects here, and the per-entity lookups scan that
 * list by entity UUID. loadStatuses reads every .json file under the plugin data folder's statuses
 * directory, including subfolders, into RPGStatus objects.
 */
package me.Ralvimex.player.statuseffects;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.LivingEntity;

public class TemporaryStatusManager {
	private List<TemporaryStatus> mStatuses;
	private Core mPlugin;
	
	private List<RPGStatus> mRPGStatuses = new ArrayList<RPGStatus>();
	
	public TemporaryStatusManager(Core plugin) {
		this.mStatuses = new ArrayList<TemporaryStatus>();
		this.mPlugin = plugin;
	}
	
	public void registerEffect(TemporaryStatus effect) {
		// Effects without an entity are not kept, which the UUID lookups rely on when they read
		// mEntity.
		if (effect.mEntity != null) this.mStatuses.add(effect);
	}
	
	public void removeEffect(TemporaryStatus effect) {
		this.mStatuses.remove(effect);
	}
	
	public List<TemporaryStatus> getStatuses(LivingEntity entity) {
		// A fresh list is built by a linear scan, so callers can change it without affecting the
		// registry.
		List<TemporaryStatus> statuses = new ArrayList<TemporaryStatus>();
		for (TemporaryStatus status : mStatuses) {
			if (status.mEntity.getUniqueId().equals(entity.getUniqueId())) {
				statuses.add(status);
			}
		}
		return statuses;
	}
	
	public boolean hasStatus(LivingEntity entity, TemporaryStatuses status) {
		List<TemporaryStatus> statuses = getStatuses(entity);
		for (TemporaryStatus st : statuses) {
			if (st.mLinkedStatus == status) return true;
		}
		return false;
	}
	
	public TemporaryStatus getStatus(LivingEntity entity, TemporaryStatuses status) {
		List<TemporaryStatus> statuses = getStatuses(entity);
		for (TemporaryStatus st : statuses) {
			// The first match in registration order is returned.
			if (st.mLinkedStatus == status) return st;
		}
		return null;
	}
	
	public boolean isStunned(LivingEntity entity) {
		EntityData data = this.mPlugin.mEntityManager.getEntityData(entity);
		if (data != null) {
			// The entity's own status list is used when it has data. Only otherwise is the global
			// list scanned by UUID.
			for (TemporaryStatus status : data.mStatuses) {
				if (status.mStun) return true;
			}
		} else {
			for (TemporaryStatus effect : this.mStatuses) {
				if (!effect.mEntity.getUniqueId().equals(entity.getUniqueId())) continue;
				if (effect.mStun) return true;
			}
		}
		return false;
	}
	
	public List<RPGStatus> getStatuses() {
		// The live list is returned, so changes made by callers reach the loaded definitions.
		return this.mRPGStatuses;
	}
	
	public RPGStatus getStatus(String statusName) {
		for (RPGStatus status : mRPGStatuses) {
			// The name match ignores case, and the first loaded definition with that name is
			// returned.
			if (status.mName.equalsIgnoreCase(statusName)) return status;
		}
		return null;
	}
	
	public void loadStatuses() {
		// Cleared first, so a reload replaces the definitions instead of adding duplicates.
		this.mRPGStatuses.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Status Effects...");
		
		JsonParser parser = new JsonParser();
		File file = new File(this.mPlugin.getDataFolder() + File.separator + "statuses");
		// Creating the folder when it is missing means a first run lists an empty directory.
		if (!file.exists()) file.mkdirs();
		
		int loaded = 0;
		
		for (File f : file.listFiles()) loaded += loadStatusFiles(parser, f);
		
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Status Effects!");
	}
	
	private int loadStatusFiles(JsonParser parser, File file) {
		int loaded = 0;
		if (file.isDirectory()) {
			for (File f : file.listFiles()) loaded += loadStatusFiles(parser, f);
		} else {
			// Files not ending in .json are ignored and count as zero.
			if (!file.getName().endsWith(".json")) return loaded;
			try (FileReader reader = new FileReader(file)) {
				JsonObject json = parser.parse(reader).getAsJsonObject();
				
				RPGStatus item = new RPGStatus(this.mPlugin, json);
				this.mRPGStatuses.add(item);
				loaded++;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JsonParseException | IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return loaded;
	}
}
