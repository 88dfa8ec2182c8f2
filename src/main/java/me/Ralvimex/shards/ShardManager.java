/*
 * Loads shard definitions from JSON files under the plugin's shards folder and routes players into
 * instances. loadShards first ends every running instance and drops the old shards, then walks the
 * folder tree recursively and builds one Shard per .json file. enterShard decides whether a player
 * joins their party leader's instance or creates a new one. getShard(Player) finds the instance
 * for a player's current world through the metadata each instance sets on its world.
 */
package me.Ralvimex.shards;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

public class ShardManager {
	
	private Core mPlugin;
	private List<Shard> mShards = new ArrayList<Shard>();
	
	public ShardManager(Core plugin) {
		mPlugin = plugin;
	}
	
	public List<Shard> getShards() {
		return mShards;
	}
	
	/**
	 * Linear search by id. The first match wins if ids repeat, and the result is null when none
	 * match.
	 */
	public Shard getShard(String id) {
		for(Shard shard : mShards) {
			if(shard.mId.equals(id))
				return shard;
		}
		
		return null;
	}
	
	/**
	 * Returns null for any world without instance metadata, such as a master world.
	 */
	public ShardInstance getShard(Player p) {
		World world = p.getWorld();
		if(world.hasMetadata("ShardMetakey"))
			return (ShardInstance)((MetadataValue)world.getMetadata("ShardMetakey").get(0)).value();
		
		return null;
	}
	
	public void enterShard(Player p, Shard shard) {
		if(shard == null) {
			FormattedMessage.sendMessage(p, MessageFormat.SHARD, ChatColor.RED + "The Shard you're trying to transfer to does not exist! Please report this ASAP!");
			return;
		}
		
		// In a party, a member joins the leader's current instance only if it comes from this same
		// shard; otherwise only the leader may create a new one.
		Party party = mPlugin.mPartyManager.getParty(p);
		if(party != null) {
			Player owner = party.getLeader();
			ShardInstance ownerInstance = getShard(owner);
				
			if(ownerInstance != null && ownerInstance.mShard.mId.equals(shard.mId)) {
				// Join party leader's world
				ownerInstance.addPlayer(p);
				return;
			} else if(!owner.getUniqueId().equals(p.getUniqueId())) {
				FormattedMessage.sendMessage(p, MessageFormat.SHARD, ChatColor.RED + "You cannot create a Shard while in a Party! Only the Party Leader can do that!");
				return;
			}
		}
		
		// The instance joins the shard's list before generation starts, so clearAllShards reaches
		// it even if generation returns an error.
		ShardInstance shardInstance = shard.createNewShard(p);
		String error = shardInstance.generateInstance(() -> {
			// The origin is read when the world is ready, before the leader is teleported. Party
			// members who are online, in that world and under 10 blocks from it are brought in
			// too: one 9.5 blocks away joins, one exactly 10 away does not.
			Location origin = p.getLocation();
			shardInstance.addPlayer(p);
			
			if(party != null) {
				for(OfflinePlayer op : party.getOfflinePlayers()) {
					Player pl = op.getPlayer();
					if(pl != null) {
						if(pl.getWorld().equals(origin.getWorld())) {
							if(pl.getLocation().distance(origin) < 10) {
								shardInstance.addPlayer(pl);
							}
						}
					}
				}
			}
		});
		
		if(error != null)
			FormattedMessage.sendMessage(p, MessageFormat.SHARD, ChatColor.RED + "ERROR: " + error);
	}
	
	/**
	 * Ends instances but leaves them in each shard's list; loadShards drops those lists by
	 * clearing the shards.
	 */
	public void clearAllShards() {
		for(Shard shard : mShards) {
			for(ShardInstance instance : shard.mShardInstances) {
				instance.endInstance();
			}
		}
	}
	
	public void loadShards() {
		clearAllShards();
		mShards.clear();
		
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Shards...");
		
		JsonParser parser = new JsonParser();
		File shardFolder = new File(mPlugin.getDataFolder() + "" + File.separator + "shards" + "");
		
		if(!shardFolder.exists())
			shardFolder.mkdirs();
		
		int numShardsLoaded = 0;
		for(File file : shardFolder.listFiles()) {
			numShardsLoaded += loadShardFiles(parser, file);
		}
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + numShardsLoaded + " Shards!");
	}
	
	/**
	 * Returns how many shards were loaded under this path; non-.json files count as zero. Any
	 * parse or constructor failure is printed and that file is skipped, without stopping the rest
	 * of the walk.
	 */
	private int loadShardFiles(JsonParser parser, File folder) {
		int numLoaded = 0;
		
		if(folder.isDirectory()) { // Folder, dig deeper
			for(File file : folder.listFiles())
				numLoaded += loadShardFiles(parser, file);
		} else {
			if(folder.getName().endsWith(".json")) {
				try(FileReader reader = new FileReader(folder)) {
					JsonObject json = parser.parse(reader).getAsJsonObject();
					Shard shard = new Shard(mPlugin, json);
					mShards.add(shard);
					numLoaded++;
				} catch(FileNotFoundException e) {
					e.printStackTrace();
				} catch(IOException e) {
					e.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return numLoaded;
	}
	
}
