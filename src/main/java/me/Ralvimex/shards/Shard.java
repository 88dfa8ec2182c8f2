/*
 * Holds one shard definition read from a JSON object and keeps the instances made from it. The
 * constructor reads the id, the master world name, the spawnpoint and an optional exitpoint. It
 * then builds three quest component lists, which are run when a player enters an instance, leaves
 * it normally, or is forced out. createNewShard creates an instance for an owner and adds it to
 * the shared list that ShardManager walks when it ends every instance.
 */
package me.Ralvimex.shards;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Shard {
	
	public final Core mPlugin;
	public final String mId;
	public final World mMasterWorld;
	public Vector mSpawnpoint;
	public Location mExitpoint = null;
	public List<QuestComponent> mOnEnter = new ArrayList<QuestComponent>(), mOnExit = new ArrayList<QuestComponent>(), mOnAbandon = new ArrayList<QuestComponent>();
	public List<ShardInstance> mShardInstances = new ArrayList<ShardInstance>();
	
	public Shard(Core plugin, JsonObject shardObject) {
		mPlugin = plugin;
		
		mId = shardObject.get("id").getAsString();
		// Bukkit.getWorld gives null when no world of that name is loaded, and generateInstance
		// then refuses to build an instance.
		mMasterWorld = Bukkit.getWorld(shardObject.get("world").getAsString());
		mSpawnpoint = Utils.getVector(shardObject.get("spawnpoint").getAsString());
		if(shardObject.has("exitpoint")) {
			String exit = shardObject.get("exitpoint").getAsString();
			if(exit != null && !exit.isEmpty())
				mExitpoint = Utils.getLocation(exit, true);
		}
		
		// All three arrays share one try block. If onEnter or onExit is absent, Gson's get returns
		// null and the call throws, so the later lists stay empty or partly filled while the shard
		// still loads.
		try {
			JsonArray onEnterComponents = shardObject.get("onEnter").getAsJsonArray();
			for(JsonElement element : onEnterComponents) {
				QuestComponent component = new QuestComponent("", "", EntityType.VILLAGER, element);
				mOnEnter.add(component);
			}
			
			JsonArray onExitComponents = shardObject.get("onExit").getAsJsonArray();
			for(JsonElement element : onExitComponents) {
				QuestComponent component = new QuestComponent("", "", EntityType.VILLAGER, element);
				mOnExit.add(component);
			}
			
			JsonArray onAbandonComponents = shardObject.get("onAbandon").getAsJsonArray();
			for(JsonElement element : onAbandonComponents) {
				QuestComponent component = new QuestComponent("", "", EntityType.VILLAGER, element);
				mOnAbandon.add(component);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public ShardInstance createNewShard(Player owner) {
		ShardInstance shardInstance = new ShardInstance(owner, this);
		mShardInstances.add(shardInstance);
		
		return shardInstance;
	}
	
}
