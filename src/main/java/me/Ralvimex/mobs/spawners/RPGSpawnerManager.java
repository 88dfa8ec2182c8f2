/*
 * Keeps one quadtree of spawner nodes per world, keyed by world UUID, and loads them from YAML and
 * JSON files under the plugin's spawners folder. A repeating task started in the constructor asks
 * every node within 72 of each online player whose data has no mBody to spawn, and each group
 * there refills only slots whose entity is missing, dead or invalid. loadSpawners clears the map
 * before reading, so calling it again replaces every tree.
 */
package me.Ralvimex.mobs.spawners;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.quadtree.reworked.QuadTree;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class RPGSpawnerManager {
	
	private Core mPlugin;
	/**
	 * Holds one tree per world UUID; worlds with no spawner file have no entry and are skipped by
	 * the spawn task and the particle method.
	 */
	private Map<UUID, QuadTree<RPGSpawnerNode>> mSpawnerQuadTrees = new HashMap<UUID, QuadTree<RPGSpawnerNode>>();
	
	public RPGSpawnerManager(Core plugin) {
		mPlugin = plugin;
		
		// Runs at once and then every 30 ticks, about 1.5 seconds at the normal 20 ticks per
		// second.
		new BukkitRunnable() {
			@Override
			public void run() {
				for (Player player : Bukkit.getOnlinePlayers()) {
					PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
					if (data.mBody == null) {
						Location loc = player.getLocation();
						World world = loc.getWorld();
						if (mSpawnerQuadTrees.containsKey(world.getUID())) attemptSpawn(loc, mSpawnerQuadTrees.get(world.getUID()));
					}
				}
			}
		}.runTaskTimer(plugin, 0, 30);
	}
	
	public void attemptSpawn(Location loc, QuadTree<RPGSpawnerNode> quadTree) {
		// A node near several players is asked once per player on each run; each repeat only
		// reaches slots that are not alive and not spawning.
		List<RPGSpawnerNode> nodes = quadTree.searchNearby(loc, 72, true);
		for (RPGSpawnerNode node : nodes) {
			for (RPGSpawnerGroup group : node.mGroups) {
				group.attemptSpawn();
			}
		}
	}
	
	public Map<UUID, QuadTree<RPGSpawnerNode>> getSpawnerQuadTrees() {
		return mSpawnerQuadTrees;
	}
	
	public void effectifyNearbySpawners(Location loc, double dist) {
		World world = loc.getWorld();
		if (mSpawnerQuadTrees.containsKey(world.getUID())) {
			List<RPGSpawnerNode> nodes = mSpawnerQuadTrees.get(world.getUID()).searchNearby(loc, dist, true);
			for (RPGSpawnerNode node : nodes) {
				ParticleEffect.FIREWORKS_SPARK.display(0, 0, 0, 0.15f, 25, node.getLocation(), 40);
			}
		}
	}
	
	public void loadSpawners() {
		// Old trees are destroyed and the map is emptied first, so a reload keeps no nodes from
		// earlier loads.
		for (QuadTree quadTree : mSpawnerQuadTrees.values()) {
			quadTree.destroy();
		}
		mSpawnerQuadTrees.clear();
		
		File folder = new File(mPlugin.getDataFolder() + File.separator + "spawners");
		// The folder is created on the first run, which leaves nothing to load.
		if (!folder.exists()) folder.mkdirs();
		
		for (File file : folder.listFiles()) {
			loadSpawnerFiles(file);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void loadSpawnerFiles(File file) {
		// Subfolders are read recursively, and files other than .yml and .json are ignored.
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				loadSpawnerFiles(f);
			}
		} else if (file.getName().toLowerCase().endsWith(".yml")) {
			// Nothing in this branch catches exceptions, so an exception while reading these
			// entries leaves loadSpawners and stops any later files from loading.
			FileConfiguration yml = YamlConfiguration.loadConfiguration(file);
			// Each entry under spawners needs loc and groups. Each group needs mob, loc, amount
			// and spawnRate, while radius, path, pathSpeed, wanderSpeed and wanderRadius fall back
			// to the group's defaults.
			List<Map<String, Object>> list = (List<Map<String, Object>>) yml.getList("spawners");
			for (Map<String, Object> map : list) {
				Location loc = Utils.getLocation((String) map.get("loc"), false);
				
				RPGSpawnerNode node = new RPGSpawnerNode(loc);
				List<Map<String, Object>> groups = (List<Map<String, Object>>) map.get("groups");
				for (Map<String, Object> groupMap : groups) {
					String mob_id = (String) groupMap.get("mob");
					RPGMob mob = mPlugin.mMobManager.getMob(mob_id);
					// An unknown mob id is broadcast to every online player and only that group is
					// skipped; the node is still added, possibly with no groups.
					if (mob == null) {
						Bukkit.broadcastMessage(ChatColor.RED + "Tried to get mob " + mob_id + " for a spawner, but it does not exist!");
						continue;
					}
					RPGSpawnerGroup group = new RPGSpawnerGroup(mPlugin, mob, Utils.getVector((String) groupMap.get("loc")), node);
					// Casting an Object with (int) requires an Integer, so amount, spawnRate,
					// radius and wanderRadius must be whole numbers in the file; a value of 5.0
					// throws ClassCastException.
					group.setAmount((int) groupMap.get("amount"));
					group.mSpawnRate = (int) groupMap.get("spawnRate");
					
					if (groupMap.containsKey("radius")) group.mRadius = (int) groupMap.get("radius");
					if (groupMap.containsKey("path")) {
						List<String> path = (List<String>) groupMap.get("path");
						for (String s : path) {
							group.mPath.add(Utils.getVector(s));
						}
					}
					
					// Casting with (double) requires a Double, so pathSpeed and wanderSpeed need a
					// decimal point: 1 throws ClassCastException, while 1.0 works.
					if (groupMap.containsKey("pathSpeed")) group.mPathSpeed = (double) groupMap.get("pathSpeed");
					
					if (groupMap.containsKey("wanderSpeed")) group.mWanderSpeed = (double) groupMap.get("wanderSpeed");
					if (groupMap.containsKey("wanderRadius")) group.mWander = (int) groupMap.get("wanderRadius");
					
					node.mGroups.add(group);
				}
				
				// The world's tree is created with its first node and written back to the map
				// after each node.
				QuadTree<RPGSpawnerNode> quadTree = mSpawnerQuadTrees.get(loc.getWorld().getUID());
				if (quadTree == null) quadTree = new QuadTree<>();
				
				quadTree.add(node);
				quadTree.getValues().add(node);
				
				mSpawnerQuadTrees.put(loc.getWorld().getUID(), quadTree);
			}
		} else if (file.getName().toLowerCase().endsWith(".json")) {
			JsonParser parser = new JsonParser();
			// Any failure in this file is printed and skips the rest of the file, but nodes
			// already put into the map stay loaded.
			try (FileReader reader = new FileReader(file)) {
				JsonObject jsonObject = parser.parse(reader).getAsJsonObject();
				JsonArray spawners = jsonObject.get("spawners").getAsJsonArray();
				for (JsonElement jsonElement : spawners) {
					JsonObject json = jsonElement.getAsJsonObject();
					Location loc = Utils.getLocation(json.get("loc").getAsString(), false);
					
					RPGSpawnerNode node = new RPGSpawnerNode(loc);
					JsonArray groups = json.get("groups").getAsJsonArray();
					for (JsonElement ele : groups) {
						JsonObject groupObject = ele.getAsJsonObject();
						String mob_id = groupObject.get("mob").getAsString();
						RPGMob mob = mPlugin.mMobManager.getMob(mob_id);
						if (mob == null) {
							Bukkit.broadcastMessage(ChatColor.RED + "Tried to get mob " + mob_id + " for a spawner, but it does not exist!");
							continue;
						}
						RPGSpawnerGroup group = new RPGSpawnerGroup(mPlugin, mob, Utils.getVector(groupObject.get("loc").getAsString()), node);
						group.setAmount(groupObject.get("amount").getAsInt());
						group.mSpawnRate = groupObject.get("spawnRate").getAsInt();
						
						if (groupObject.has("radius")) group.mRadius = groupObject.get("radius").getAsInt();
						if (groupObject.has("path")) {
							JsonArray path = groupObject.get("path").getAsJsonArray();
							for (JsonElement pathEle : path) {
								String s = pathEle.getAsString();
								group.mPath.add(Utils.getVector(s));
							}
						}
						
						if (groupObject.has("pathSpeed")) group.mPathSpeed = groupObject.get("pathSpeed").getAsDouble();
						
						if (groupObject.has("wanderSpeed")) group.mWanderSpeed = groupObject.get("wanderSpeed").getAsDouble();
						if (groupObject.has("wanderRadius")) group.mWander = groupObject.get("wanderRadius").getAsInt();
						
						node.mGroups.add(group);
					}
					
					QuadTree<RPGSpawnerNode> quadTree = mSpawnerQuadTrees.get(loc.getWorld().getUID());
					if (quadTree == null) quadTree = new QuadTree<>();
					
					quadTree.add(node);
					quadTree.getValues().add(node);
					
					mSpawnerQuadTrees.put(loc.getWorld().getUID(), quadTree);
				}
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
