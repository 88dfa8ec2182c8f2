/*
 * Builds and removes a private copy of a shard's master world. generateInstance copies the master
 * folder on an async task, then loads the copy on the main thread. There it sets game rules, tags
 * the world with this instance as metadata, clones the spawner, NPC and model quadtrees under the
 * new world's UID, and finally runs the caller's callback. addPlayer and removePlayer move players
 * in and out and run the shard's enter, exit or abandon components. Removing the last player calls
 * endInstance, which unloads the world and deletes its folder.
 */
package me.Ralvimex.shards;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.models.ModelTreeNode;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.npcs.NPCTreeNode;
import me.Ralvimex.mobs.spawners.RPGSpawnerGroup;
import me.Ralvimex.mobs.spawners.RPGSpawnerNode;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.quadtree.reworked.QuadTree;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

public class ShardInstance {
	
	public final Core mPlugin;
	public final World mMasterWorld;
	public final Shard mShard;
	public World mWorld;
	public Player mOwner;
	
	public ShardInstance(Player owner, Shard shard) {
		mShard = shard;
		mPlugin = shard.mPlugin;
		mMasterWorld = shard.mMasterWorld;
		
		mOwner = owner;
	}
	
	/**
	 * Returns an error text for the caller to show, or null once the copy has only been scheduled.
	 * A null result does not mean the world exists yet, and mWorld stays null until the
	 * main-thread step below finishes.
	 */
	public String generateInstance(Runnable onFinish) {
		if(mWorld != null)
			return "An instance has already been generated!";
		
		if(mMasterWorld == null)
			return "This world does not have a Master World! Please report this ASAP! (Shard ID: " + mShard.mId + ")";
		
		FormattedMessage.sendMessage(mOwner, MessageFormat.SHARD, ChatColor.GRAY + "Generating Shard Instance... (ID: " + mShard.mId + ")");
		
		final ShardInstance instance = this;
		
		Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Beginning instance generation for Shard " + mShard.mId);
		try {
			// Create a new world by copying the master world
			final World world = mMasterWorld;
			Bukkit.getScheduler().runTaskAsynchronously(mPlugin, () -> {
				// The file creation needs to be async to run fast
				long time = System.currentTimeMillis();
				File copiedFolder = world.getWorldFolder();
				// The copy sits next to the master folder and is named with the shard id plus a
				// random UUID, so repeated instances of one shard never share a folder;
				// WorldCreator later loads it by this name.
				String folderName = mShard.mId + "_" + UUID.randomUUID();
				File copyLocation = new File(copiedFolder.getParent(), folderName);
				
				try {
					FileUtils.copyDirectory(copiedFolder, copyLocation);
					
					// We can't clone these since they need to be unique
					File uidFile = new File(copyLocation, "uid.dat");
					// Deleting uid.dat lets the server give the copy its own world UID, which the
					// quadtree maps below key on; otherwise the copy would carry the master's UID.
					if(uidFile.exists())
						uidFile.delete();
					
					File levelLockFile = new File(copyLocation, "session.lock");
					if(levelLockFile.exists())
						levelLockFile.delete();
					
				} catch(IOException e) {
					e.printStackTrace();
				}
				
				Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Copied files. Took " + (System.currentTimeMillis() - time) + "ms async");
				
				Bukkit.getScheduler().runTask(mPlugin, () -> {
					// This needs to be a sync task
					if(copyLocation.exists()) {
						long time2 = System.currentTimeMillis();
						WorldCreator creator = new WorldCreator(folderName);
						World createdWorld = Bukkit.createWorld(creator);
						
						createdWorld.setGameRule(GameRule.DO_MOB_SPAWNING, false);
						createdWorld.setGameRule(GameRule.DO_IMMEDIATE_RESPAWN, true);
						createdWorld.setGameRule(GameRule.DO_FIRE_TICK, false);
						createdWorld.setGameRule(GameRule.KEEP_INVENTORY, true);
						createdWorld.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, false);
						createdWorld.setGameRule(GameRule.RANDOM_TICK_SPEED, 0);
						createdWorld.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
						createdWorld.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
						createdWorld.setGameRule(GameRule.DO_INSOMNIA, false);
						createdWorld.setSpawnLocation(mShard.mSpawnpoint.toLocation(createdWorld));
						
						// ShardManager.getShard(Player) reads this key to map a world back to its
						// instance.
						createdWorld.setMetadata("ShardMetakey", new FixedMetadataValue(mPlugin, instance));
						
						for(Entity e : createdWorld.getEntities()) {
							if(e.getScoreboardTags().contains("RemoveOnEnableTag"))
								e.remove();
						}
						
						// mWorld is set only once setup is done; the early return in
						// generateInstance and isLoaded both depend on it.
						mWorld = createdWorld;
						
						Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Created world. Took " + (System.currentTimeMillis() - time2) + "ms");
						time2 = System.currentTimeMillis();
						
						// Each manager keeps one quadtree per world UID. Here world is still the
						// master world, so its nodes are cloned, their locations (and every
						// spawner group's location) are moved to the copy, and the new tree is
						// stored under the copy's UID.
						if(mPlugin.mSpawnerManager.getSpawnerQuadTrees().containsKey(world.getUID())) {
							QuadTree<RPGSpawnerNode> tree = new QuadTree<RPGSpawnerNode>();
							
							for(RPGSpawnerNode node : mPlugin.mSpawnerManager.getSpawnerQuadTrees().get(world.getUID()).getValues()) {
								RPGSpawnerNode n = node.clone();
								n.getLocation().setWorld(createdWorld);
								for(RPGSpawnerGroup grp : n.mGroups) {
									grp.mLoc.setWorld(createdWorld);
								}
								
								tree.add(n);
							}
							
							mPlugin.mSpawnerManager.getSpawnerQuadTrees().put(createdWorld.getUID(), tree);
						}
						
						// NPC nodes are cloned the same way, and the NPC's own location is moved
						// to the copy as well.
						if(mPlugin.mNPCManager.getNPCQuadTrees().containsKey(world.getUID())) {
							QuadTree<NPCTreeNode> tree = new QuadTree<NPCTreeNode>();
							
							for(NPCTreeNode node : mPlugin.mNPCManager.getNPCQuadTrees().get(world.getUID()).getValues()) {
								NPCTreeNode n = node.clone();
								n.getLocation().setWorld(createdWorld);
								n.mNPC.mLoc.setWorld(createdWorld);
								
								tree.add(n);
							}
							
							mPlugin.mNPCManager.getNPCQuadTrees().put(createdWorld.getUID(), tree);
						}
						
						Plugin scriptedQuests = Plugin.getInstance();
						// Model nodes from the quest plugin's model manager are cloned the same
						// way, including each model's location.
						if(scriptedQuests.mModelManager.mQuadTrees.containsKey(world.getUID())) {
							QuadTree<ModelTreeNode> tree = new QuadTree<ModelTreeNode>();
							
							for(ModelTreeNode node : scriptedQuests.mModelManager.mQuadTrees.get(world.getUID()).getValues()) {
								ModelTreeNode n = node.clone();
								n.getLocation().setWorld(createdWorld);
								n.mModel.mLoc.setWorld(createdWorld);
							
								tree.add(n);
							}
							
							scriptedQuests.mModelManager.mQuadTrees.put(createdWorld.getUID(), tree);
						}
						
						Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Copied Spawners, Models, and NPCs. Took " + (System.currentTimeMillis() - time2) + "ms");
						
						// Runs only after the world and all trees exist, so the callback can
						// teleport players in.
						onFinish.run();
					}
				});
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * A player whose body is non-null counts as dead and is not moved. Otherwise their current
	 * location is saved as the origin that removePlayer can send them back to, and the enter
	 * components run with the player passed as both arguments.
	 */
	public void addPlayer(Player p) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());
		
		if(data.mBody != null) {
			FormattedMessage.sendMessage(p, MessageFormat.SHARD, ChatColor.RED + "Attempted to teleport you into a Shard Instance, but you were dead... (ID: " + mShard.mId + ")");
			return;
		}
		
		data.mInstanceOrigin = p.getLocation();
		FormattedMessage.sendMessage(p, MessageFormat.SHARD, ChatColor.GRAY + "Teleporting you into a Shard Instance... (ID: " + mShard.mId + ")");
		p.teleport(mWorld.getSpawnLocation());
		
		for(QuestComponent component : mShard.mOnEnter)
			component.doActionsIfPrereqsMet(Plugin.getInstance(), p, p);
	}
	
	/**
	 * Does nothing for a player outside this world. forceTeleport picks the abandon path over the
	 * normal exit, and canTeleport false skips every teleport but still runs the components. For
	 * example, (p, false, true) sends p to the shard's exitpoint if set, else to the saved origin,
	 * and then runs onExit.
	 */
	public void removePlayer(Player p, boolean forceTeleport, boolean canTeleport) {
		if(!p.getWorld().equals(mWorld))
			return;
		
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());
		// A dead player is respawned at the instance spawn before any teleport out.
		if(data.mBody != null) {
			data.respawn(mWorld.getSpawnLocation());
		}
		
		if(!forceTeleport) {
			// Normal exit
			if(canTeleport) {
				if(mShard.mExitpoint != null)
					p.teleport(mShard.mExitpoint);
				
				else if(data.mInstanceOrigin != null)
					p.teleport(data.mInstanceOrigin);
			}
			
			for(QuestComponent component : mShard.mOnExit)
				component.doActionsIfPrereqsMet(Plugin.getInstance(), p, p);
		} else {
			// Forced exit
			if(canTeleport && data.mInstanceOrigin != null)
				p.teleport(data.mInstanceOrigin);
			
			for(QuestComponent component : mShard.mOnAbandon)
				component.doActionsIfPrereqsMet(Plugin.getInstance(), p, p);
		}
		
		// Clearing the origin keeps a later exit from reusing it.
		data.mInstanceOrigin = null;
		
		// When canTeleport was false, or no target location existed, the player is still in this
		// world, so the list is not empty and the instance stays loaded.
		if(mWorld.getPlayers().isEmpty())
			endInstance();
	}
	
	/**
	 * True only when generation has finished and Bukkit still has the world loaded, looked up by
	 * UID.
	 */
	public boolean isLoaded() {
		if(mWorld != null && Bukkit.getWorld(mWorld.getUID()) != null)
			return true;
		
		return false;
	}
	
	/**
	 * Does nothing if the world was never created or has already been unloaded.
	 */
	public void endInstance() {
		if(isLoaded()) {
			// Each player is force-removed with teleport allowed, which runs onAbandon. Since
			// removePlayer ends the instance itself when the world empties, this loop can recurse
			// into endInstance.
			for(Player p : mWorld.getPlayers()) {
				removePlayer(p, true, true);
			}
			
			// Removing the last player has already ended the instance.
			if(!isLoaded())
				return;
			
			// Players still present, such as those with no saved origin to teleport to, are kicked
			// before the unload.
			for(Player p : mWorld.getPlayers())
				p.kickPlayer("The world you were in was unloaded. Please relog.");
			
			long time = System.currentTimeMillis();
			Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Destroying Instance... " + " (" + mWorld.getName() + ")");
			// Unloaded without saving, since the folder is deleted right after on an async task, or
			// at once while the plug-in is disabling and may not schedule one.
			Bukkit.unloadWorld(mWorld, false);
			Runnable delete = () -> {
				File folder = mWorld.getWorldFolder();
				try {
					FileUtils.deleteDirectory(folder);
				} catch(IOException e) {
					e.printStackTrace();
				}
				
				Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "Destroyed Instance World. " + " (" + mWorld.getName() + ")" + " took " + (System.currentTimeMillis() - time) + "ms");
			};
			if(mPlugin.isEnabled())
				Bukkit.getScheduler().runTaskAsynchronously(mPlugin, delete);
			else
				delete.run();
		}
	}
	
}
