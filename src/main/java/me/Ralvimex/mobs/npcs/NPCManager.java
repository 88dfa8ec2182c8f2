/*
 * Loads NPC definitions from YAML and JSON files under the plugin's "npcs" data folder into RPGNPC
 * objects and indexes each one in a quad tree per world, keyed by world UID. A repeating task
 * started by the constructor runs every 30 ticks and calls updateQuestVisibility for each online
 * player. That method spawns nearby NPCs on first approach and shows or hides their entity, name
 * stands and quest markers per player. It does the same for nearby scripted-quests models and
 * timer stands. mCountedModels is shared across the per-player calls of one run, so each model's
 * cooldown drops once per run.
 */
package me.Ralvimex.mobs.npcs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.models.Model;
import com.playmonumenta.scriptedquests.models.ModelTreeNode;
import com.playmonumenta.scriptedquests.quests.QuestNpc;
import com.playmonumenta.scriptedquests.quests.components.QuestActions;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionBase;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionDialog;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogBase;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogClickableText;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogClickableTextEntry;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogScrollingText;
import com.playmonumenta.scriptedquests.scriptedtimer.PlayerTimerData;
import com.playmonumenta.scriptedquests.scriptedtimer.TimerTreeNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.quadtree.reworked.QuadTree;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.scheduler.BukkitRunnable;

public class NPCManager {
	private Core mPlugin;		/* Plugin instance */

	private List<RPGNPC> mNPCs = new ArrayList<>();

	/**
	 * Per-world quad trees of NPC nodes; a world's tree is created when the first NPC in that
	 * world is loaded.
	 */
	private Map<UUID, QuadTree<NPCTreeNode>> mNPCTrees = new HashMap<>();
	/* Models whose cooldown was counted down in this run of the visibility update */
	private Set<ModelTreeNode> mCountedModels = new HashSet<>();

	/**
	 * The task starts at once with no delay, so runs that happen before loadNPCs find no NPC trees
	 * and only update models and timers.
	 */
	public NPCManager(Core plugin) {
		mPlugin = plugin;

		/* Update quest visibility every 1.5s */
		new BukkitRunnable() {
			@Override
			public void run() {
				// Emptied before the player loop so a model near several players is counted down
				// only once in this run.
				mCountedModels.clear();
				for(Player player : Bukkit.getOnlinePlayers()) {
					updateQuestVisibility(player);
				}
			}
		}.runTaskTimer(plugin, 0L, 30L);
	}


	public Map<UUID, QuadTree<NPCTreeNode>> getNPCQuadTrees() {
		return mNPCTrees;
	}



	/**
	 * Starts from an empty state, then loads every file in the folder and its subfolders. The
	 * folder is created when absent, so a first start loads nothing.
	 */
	public void loadNPCs() {
		//Clear NPCs and quad trees before loading
		clear();

		File folder = new File(mPlugin.getDataFolder() + File.separator + "npcs");
		if(!folder.exists()) {
			folder.mkdirs();
		}

		for(File file : folder.listFiles()) {
			loadNPCFiles(file);
		}
	}

	public void clear() {
		for(RPGNPC npc : mNPCs) {
			npc.remove();
		}
		mNPCs.clear();
		mNPCTrees.clear();
	}

	/**
	 * Recurses into directories and picks the parser by extension, ignoring case, so "npc.YML" is
	 * read as YAML. Files with any other extension are skipped.
	 */
	private void loadNPCFiles(File file) {
		if(file.isDirectory()) {
			for(File f : file.listFiles()) {
				loadNPCFiles(f);
			}
		} else if(file.getName().toLowerCase().endsWith(".yml")) {
			FileConfiguration yml = YamlConfiguration.loadConfiguration(file);

			
			// valueOf needs the exact constant name, such as VILLAGER. The same applies to
			// "profession" below, which this YAML branch always reads.
			EntityType type = EntityType.valueOf(yml.getString("mob"));

			String name = yml.getString("name");
			String subName = yml.getString("subName");
			String sqName = yml.getString("sqName");



			RPGNPC npc = new RPGNPC(name, subName, sqName, type);



			npc.mProfession = Villager.Profession.valueOf(yml.getString("profession"));

			Location loc = Utils.getLocation(yml.getString("loc"), false);
			npc.mLoc = loc;

			// The mere presence of a "trade" key makes the NPC a merchant. Without it mNPCType
			// stays null and no trade id is read.
			if(yml.contains("trade")) npc.mNPCType = NPCType.MERCHANT;
			if(npc.mNPCType == NPCType.MERCHANT) {
				npc.mTradeId = yml.getString("trade");
			}

			NPCTreeNode node = new NPCTreeNode(npc);

			// Each world's tree is created on its first NPC. The put below stores a newly made
			// tree and is harmless for an existing one.
			QuadTree<NPCTreeNode> quadTree = mNPCTrees.get(loc.getWorld().getUID());
			if(quadTree == null) {
				quadTree = new QuadTree<>();
			}

			// The node goes both into the tree and into the tree's value list.
			quadTree.add(node);

			quadTree.getValues().add(node);

			mNPCTrees.put(loc.getWorld().getUID(), quadTree);

			mNPCs.add(npc);
		} else if(file.getName().toLowerCase().endsWith(".json")) {
			// The JSON format reads the quest name from "sqID" rather than "sqName". Here
			// "profession" and "mob_id" are optional, and there is no "trade" key.
			JsonParser parser = new JsonParser();
			try(FileReader reader = new FileReader(file)) {
				JsonObject json = parser.parse(reader).getAsJsonObject();

				EntityType type = EntityType.valueOf(json.get("mob").getAsString());

				String name = json.get("name").getAsString();
				String subName = json.get("subName").getAsString();
				String sqName = json.get("sqID").getAsString();

				RPGNPC npc = new RPGNPC(name, subName, sqName, type);

				if(json.has("profession")) {
					npc.mProfession = Villager.Profession.valueOf(json.get("profession").getAsString());
				}
				if(json.has("mob_id")) {
					// With a mob set, spawn uses that mob's spawnNPC instead of spawning a plain
					// entity of mEntityType.
					npc.mMob = mPlugin.mMobManager.getMob(json.get("mob_id").getAsString());
				}

				Location loc = Utils.getLocation(json.get("loc").getAsString(), false);
				npc.mLoc = loc;

				NPCTreeNode node = new NPCTreeNode(npc);

				QuadTree<NPCTreeNode> quadTree = mNPCTrees.get(loc.getWorld().getUID());
				if(quadTree == null) {
					quadTree = new QuadTree<>();
				}

				quadTree.add(node);

				quadTree.getValues().add(node);

				mNPCTrees.put(loc.getWorld().getUID(), quadTree);

				// The NPC is registered only after every field has parsed. A file that throws part
				// way is printed and skipped, and leaves nothing behind in the trees or the list.
				mNPCs.add(npc);
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* Spawns nearby npcs, models and timers and updates their visibility and quest markers for the player */
	public void updateQuestVisibility(Player player) {
		QuadTree<NPCTreeNode> npcTree = mNPCTrees.get(player.getWorld().getUID());
		Plugin instance = Plugin.getInstance();
		if(npcTree != null) {
			// Only NPCs within 48 of the player, as the tree's search defines it, are touched.
			// NPCs farther away keep whatever visibility they last had.
			List<NPCTreeNode> nearby = npcTree.searchNearby(player.getLocation(), 48, false);
			for(NPCTreeNode node : nearby) {
				RPGNPC npc = node.mNPC;
				// NPCs spawn lazily, the first time any player comes near, and this method never
				// despawns them.
				if(!npc.mSpawned) {
					npc.spawn(mPlugin);
				}

				// The scripted-quests NPC is looked up by mSQName. When none is found, the NPC
				// gets no visibility or marker handling at all.
				QuestNpc questNpc = instance.mNpcManager.getInteractNPC(npc.mSQName, EntityType.VILLAGER);
				if(questNpc != null) {
					// Whether the main entity can be seen decides for all five entities, so the
					// hide calls run only when the player can currently see the NPC.
					if(questNpc.getVisbilityPrerequisites() != null && !questNpc.getVisbilityPrerequisites().prerequisiteMet(player, npc.mEntity)) {
						if(mPlugin.mHider.canSee(player, npc.mEntity)) {
							mPlugin.mHider.hideEntity(player, npc.mQuestTurninStand);
							mPlugin.mHider.hideEntity(player, npc.mQuestAcceptStand);
							mPlugin.mHider.hideEntity(player, npc.mEntity);
							mPlugin.mHider.hideEntity(player, npc.mNameStand);
							mPlugin.mHider.hideEntity(player, npc.mSubNameStand);
						}
						// A hidden NPC skips the marker work, so its markers stay hidden.
						continue;
					}

					if(!mPlugin.mHider.canSee(player, npc.mEntity)) {
						mPlugin.mHider.showEntity(player, npc.mQuestTurninStand);
						mPlugin.mHider.showEntity(player, npc.mQuestAcceptStand);
						mPlugin.mHider.showEntity(player, npc.mEntity);
						mPlugin.mHider.showEntity(player, npc.mNameStand);
						mPlugin.mHider.showEntity(player, npc.mSubNameStand);
					}

					/*
					 * Quest priority (highest click type of the available dialog):
					 *    priority = 1    -  Show quest accept marker
					 *    priority = 2    -  Show quest turnin marker
					 *    otherwise       -  Show no marker
					 */
					int questPrio = 0;

					for(QuestComponent component : questNpc.getComponents()) {
						if(component.getPrerequisites().prerequisiteMet(player, npc.mEntity)) {
							QuestActions actions = component.getQuestActions();
							for(ActionBase base : actions.getActionBases()) {
								if(base instanceof ActionDialog) {
									ActionDialog dialog = (ActionDialog)base;
									for(DialogBase dialogBase : dialog.getDialog()) {
										if(dialogBase instanceof DialogClickableText) {
											DialogClickableText clickableText = (DialogClickableText)dialogBase;
											for(DialogClickableTextEntry entry : clickableText.getEntries()) {
												// Entries with no prerequisites always count. For
												// example, met entries with click types 1 and 2
												// leave questPrio at 2, and the turn-in marker is
												// shown.
												if(entry.getPrerequisites() == null || entry.getPrerequisites().prerequisiteMet(player, npc.mEntity)) {
													if(entry.mClickType > questPrio) {
														questPrio = entry.mClickType;
													}
												}
											}
										} else if(dialogBase instanceof DialogScrollingText) {
											DialogScrollingText scrollingText = (DialogScrollingText)dialogBase;
											if(scrollingText.mClickType > questPrio) {
												questPrio = scrollingText.mClickType;
											}
										}
									}
								}
							}
						}
					}

					// The two markers sit at the same height, so at most one is shown at a time.
					if(questPrio == 1) {
						mPlugin.mHider.showEntity(player, npc.mQuestAcceptStand);
						mPlugin.mHider.hideEntity(player, npc.mQuestTurninStand);
					} else if(questPrio == 2) {
						mPlugin.mHider.hideEntity(player, npc.mQuestAcceptStand);
						mPlugin.mHider.showEntity(player, npc.mQuestTurninStand);
					} else {
						mPlugin.mHider.hideEntity(player, npc.mQuestAcceptStand);
						mPlugin.mHider.hideEntity(player, npc.mQuestTurninStand);
					}
				}
			}
		}

		/*
		* Model stuff
		* */
		QuadTree<ModelTreeNode> modelTree = (QuadTree) instance.mModelManager.mQuadTrees.get(player.getWorld().getUID());
		if(modelTree != null) {
			List<ModelTreeNode> modelNearby = modelTree.searchNearby(player.getLocation(), 48, false);
			for(ModelTreeNode node : modelNearby) {
				//Count down the model cooldown, once per run however many players are near
				if(node.mModel.mCDTicks <= 0) {
					if(node.mModel.mStands.isEmpty()) {
						//Spawn this model if it's dead
						node.mModel.toggle();
					}
				} else if(mCountedModels.add(node)) {
					// The cooldown drops by 0.5 per run. A cooldown of 2 reaches 0 after four
					// runs, about 6 seconds at the constructor's 30-tick period.
					node.mModel.mCDTicks = node.mModel.mCDTicks - 0.5;
				}

				//A destroyed model has no stands to update until it respawns
				if(node.mModel.mStands.isEmpty()) {
					continue;
				}

				Model model = node.mModel.getModel();

				//Check to hide model stands
				boolean invisible = model.mVisibilityPrerequisites != null && !model.mVisibilityPrerequisites.prerequisiteMet(player, node.mModel.mStands.get(0));
				if(invisible) {
					for(ArmorStand stand : node.mModel.mStands) {
						mPlugin.mHider.hideEntity(player, stand);
					}

					if(node.mQuestMarkers) {
						mPlugin.mHider.hideEntity(player, node.mModel.mQuestAcceptStand);
						mPlugin.mHider.hideEntity(player, node.mModel.mQuestTurninStand);
					}
				} else {
					for(ArmorStand stand : node.mModel.mStands) {
						mPlugin.mHider.showEntity(player, stand);
					}
				}

				//Update quest markers for this player if their prerequisites are met
				if(node.mQuestMarkers) {
					// Starting from the model's own marker priority lets a model show a marker
					// even when no dialog qualifies.
					int questPrio = model.mMarkerPriority;

					for(QuestComponent component : model.getComponents()) {
						if(component.getPrerequisites().prerequisiteMet(player, node.mModel.mStands.get(0))) {
							QuestActions actions = component.getQuestActions();
							for(ActionBase base : actions.getActionBases()) {
								if(base instanceof ActionDialog) {
									ActionDialog dialog = (ActionDialog)base;
									for(DialogBase dialogBase : dialog.getDialog()) {
										if(dialogBase instanceof DialogClickableText) {
											DialogClickableText clickableText = (DialogClickableText)dialogBase;
											for(DialogClickableTextEntry entry : clickableText.getEntries()) {
												if(entry.getPrerequisites() == null || entry.getPrerequisites().prerequisiteMet(player, node.mModel.mStands.get(0))) {
													if(entry.mClickType > questPrio) {
														questPrio = entry.mClickType;
													}
												}
											}
										} else if(dialogBase instanceof DialogScrollingText) {
											DialogScrollingText scrollingText = (DialogScrollingText)dialogBase;
											if(scrollingText.mClickType > questPrio) {
												questPrio = scrollingText.mClickType;
											}
										}
									}
								}
							}
						}
					}

					// For an invisible model the markers were already hidden above, so the
					// computed priority is not applied.
					if(!invisible) {
						if(questPrio == 1) {
							mPlugin.mHider.showEntity(player, node.mModel.mQuestAcceptStand);
							mPlugin.mHider.hideEntity(player, node.mModel.mQuestTurninStand);
						} else if(questPrio == 2) {
							mPlugin.mHider.hideEntity(player, node.mModel.mQuestAcceptStand);
							mPlugin.mHider.showEntity(player, node.mModel.mQuestTurninStand);
						} else {
							mPlugin.mHider.hideEntity(player, node.mModel.mQuestAcceptStand);
							mPlugin.mHider.hideEntity(player, node.mModel.mQuestTurninStand);
						}
					}
				}
			}
		}


		QuadTree<TimerTreeNode> timerTree = Plugin.getInstance().mTimerManager.getQuadTree(player.getWorld());

		if(timerTree != null) {
			// Timers use a smaller radius of 32.
			List<TimerTreeNode> timersNearby = timerTree.searchNearby(player.getLocation(), 32, false);
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			for(TimerTreeNode node : timersNearby) {
				//Spawn this if it's not spawned
				if(!node.isSpawned()) {
					node.spawn();
				}

				PlayerTimerData timerData = null;
				// Ids match ignoring case. With no break in the loop, the last matching entry
				// wins.
				for(PlayerTimerData t : data.getTimerData()) {
					if(t.mId.equalsIgnoreCase(node.mTimer.mId)) {
						timerData = t;
					}
				}
				if(timerData != null) {
					// The stand is shown only while the player's reset counter equals the timer's
					// current one. A stale counter or missing data hides it.
					if(timerData.mResetCounter != node.mTimer.getResetCounter()) {
						mPlugin.mHider.hideEntity(player, node.getStand());
					} else {
						mPlugin.mHider.showEntity(player, node.getStand());
					}
				} else {
					//No timer data for this player
					mPlugin.mHider.hideEntity(player, node.getStand());
				}
			}
		}

	}
}
