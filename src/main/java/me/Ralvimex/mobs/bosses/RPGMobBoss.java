/*
 * Runs a custom RPG mob on top of a Bukkit LivingEntity. It spawns marker armor stands for a level
 * label, a health-or-killer label and optional model parts, and one repeating tick task keeps them
 * in place. A damage table and a threat table record who hurt the mob and whom it should chase,
 * and updateThreat prunes them and points the Mob's target at the highest-threat entity while
 * showing or resetting the ability groups' boss bars. On death it gives XP to the top damager or
 * their nearby party, restarts the spawner and drops loot with RPG item substitution. mData must
 * be set, for example through setData, before the next tick, because the delayed label spawn reads
 * its level.
 */
package me.Ralvimex.mobs.bosses;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.models.Model;
import com.playmonumenta.scriptedquests.models.ModelPart;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.ThreatGeneratedEvent;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.mobs.core.Boss;
import me.Ralvimex.mobs.core.BossBarManager;
import me.Ralvimex.mobs.rpg.RPGAI;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spawners.SpawnerEntity;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.scripted.actions.SoundAction;
import me.Ralvimex.mobs.spells.scripted.actions.SpellActions;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;
import org.bukkit.loot.Lootable;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class RPGMobBoss extends BossAbilityGroup {

	/**
	 * Identity tag handed to constructBoss at the end of the constructor, along with
	 * detectionRange.
	 */
	public static final String identityTag = "mob_rpg";

	public static final int detectionRange = 110;

	/**
	 * Id of the repeating tick task, or -1 until runTaskTimer returns. The fade-out branch cancels
	 * through the scheduler with this id and otherwise cancels the runnable itself.
	 */
	private int mTaskID = -1;

	private Core mPlugin;
	private LivingEntity mBoss;
	/**
	 * mStand is the level-and-name label placed at mHeight + 0.25 and renamed to an XP gain on
	 * death. mNameStand is created lazily by setCustomName at mHeight and shows the health bar or
	 * the killer's name.
	 */
	private ArmorStand mStand;
	private ArmorStand mNameStand;

	public String mName;

	private int mDamageTimer;
	/**
	 * bossDamagedEntity skips all on-hit handling while this is above zero.
	 */
	private int mHitRate;

	public double mHeight;
	public boolean mHideName = false;
	public RPGMob mMob;
	public HealthBar mHPBar;
	public EntityData mData;
	public RPGAI mAI;
	public LootTable mLootTable;
	public List<SoundAction> mHurtSounds = new ArrayList<SoundAction>();
	public List<SoundAction> mAmbientSounds = new ArrayList<SoundAction>();
	public List<SoundAction> mDeathSounds = new ArrayList<SoundAction>();
	public List<QuestComponent> mComponents = new ArrayList<QuestComponent>();
	public List<ArmorStand> mStands = new ArrayList<ArmorStand>();
	public int mMinXp;
	public int mMaxXp;
	/**
	 * Raw event damage summed per player. It decides who receives XP and attuned drops on death.
	 */
	public Map<Player, Double> mDamageTable;
	/**
	 * Accumulated threat per entity. Entries are pruned by updateThreat and cleared on death and
	 * unload.
	 */
	public Map<LivingEntity, Double> mThreatTable;
	private BukkitRunnable mRunnable = null;
	public SpellActions mOnTargetHitActions;
	public SpellActions mOnDeathActions;
	public List<SpellActions> mOnTickActions = new ArrayList<SpellActions>();

	/**
	 * Where the mob stood when it first had a highest-threat target. Targets more than three times
	 * the aggro range from this point are dropped, and it returns to null once no target remains.
	 */
	private Location mAggroLocation;

	private static final Random RANDOM = new Random();

	/**
	 * Spawns the name stand on first use as an invisible, small, gravity-free, invulnerable marker
	 * tagged RemoveOnEnableTag. Later calls only rename it, and the tick task moves it with the
	 * mob.
	 */
	private void setCustomName(final String name) {
		if (mNameStand == null) {
			mNameStand = (ArmorStand) mBoss.getWorld().spawn(mBoss.getLocation().add(0, mHeight, 0), ArmorStand.class, entity -> {
				entity.setVisible(false);
				entity.setCustomName(name);
				entity.setCustomNameVisible(true);
				entity.setMarker(true);
				entity.setGravity(false);
				entity.setInvulnerable(true);
				entity.setSmall(true);
				entity.addScoreboardTag("RemoveOnEnableTag");
			});
		}
		mNameStand.setCustomName(name);
		mNameStand.setCustomNameVisible(true);
	}

	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new RPGMobBoss(plugin, boss);
	}

	/**
	 * Builds a gold level prefix, the AI colour and the name with & colour codes translated, so
	 * "&cGoblin" at level 5 becomes "[Lv. 5] " plus the colour plus a red "Goblin". It reads mAI,
	 * which the constructor sets to HOSTILE.
	 */
	public void setData(EntityData data, String name) {
		mData = data;
		mData.mName = ChatColor.GOLD + "[Lv. " + mData.getLevel() + "] " + Utils.getColor(mAI.getHexCode()) + ChatColor.translateAlternateColorCodes('&', name);
	}

	public RPGMobBoss(Core plugin, LivingEntity boss) {
		// Uses the name "RPGMob" with no ranged spell and no model.
		this(plugin, boss, "RPGMob", null, null);
	}

	public RPGMobBoss(Core plugin, LivingEntity boss, String name, Spell ranged, Model model) {
		mPlugin = plugin;
		mBoss = boss;
		// Stores this instance on the entity under MobRPGBossMetakey so other code can reach it
		// from the entity.
		mBoss.setMetadata("MobRPGBossMetakey", new FixedMetadataValue(plugin, this));
		// Starts from the entity's hitbox height. A model replaces it below, before the delayed
		// label spawn reads it.
		mHeight = mBoss.getHeight();
		mDamageTable = new HashMap<Player, Double>();
		mThreatTable = new HashMap<LivingEntity, Double>();
		mAI = RPGAI.HOSTILE;

		// Holds the ranged spell, if one is given, as the only passive passed to constructBoss.
		List<Spell> passives = new ArrayList<Spell>();
		if (ranged != null) {
			passives.add(ranged);
		}
		mHPBar = new HealthBar(mBoss);
		// Runs one tick after construction, so mData and the boss manager entry are read then
		// rather than now. It spawns the level label and then idles every ability group with a
		// 100-tick timer.
		new BukkitRunnable() {
			@Override
			public void run() {
				mStand = (ArmorStand) mBoss.getWorld().spawn(mBoss.getLocation().add(0, mHeight + 0.25, 0), ArmorStand.class, entity -> {
					entity.setVisible(false);
					entity.setMarker(true);
					entity.setInvulnerable(true);
					entity.setGravity(false);
					entity.setSmall(true);
					entity.addScoreboardTag("RemoveOnEnableTag");
					entity.setCustomName(ChatColor.GOLD + "[Lv. " + mData.getLevel() + "] " + Utils.getColor(mAI.getHexCode()) + ChatColor.translateAlternateColorCodes('&', name));
				});
				Boss bossGroup = plugin.mBossManager.getBosses().get(mBoss.getUniqueId());
				if (bossGroup != null) {
					for (BossAbilityGroup group : bossGroup.getAbilities()) {
						group.mNextActiveTimer = 100;
						group.mIdle = true;
					}
				}
			}
		}.runTaskLater(plugin, 1);

		if (model != null) {
			mHeight = model.getHeight();
			// Adds the model's rotation to the mob's yaw, and each part's centre offset is rotated
			// about the Y axis so the model faces the way the mob faces.
			double yaw = mBoss.getLocation().getYaw() + model.mRotation;
			for (ModelPart part : model.getModelParts()) {
				Vector vector = part.getCenterOffset().toVector();
				vector = VectorUtils.rotateYAxis(vector, yaw);
				ArmorStand stand = (ArmorStand) mBoss.getLocation().getWorld().spawn(mBoss.getLocation().add(vector), ArmorStand.class, entity -> {
					part.cloneIntoStand((ArmorStand) entity, (float) yaw);
					entity.setMarker(true);
				});
				stand.addScoreboardTag("RemoveOnEnableTag");
				mStands.add(stand);
			}
		}

		mRunnable = new BukkitRunnable() {
			// Countdown starting at 100 to 200 that plays the ambient sounds when it reaches zero
			// and then resets to 80 to 180. It is also the clock for tick actions and the threat
			// refresh, so every mTickRate must be nonzero, since t % 0 throws.
			int t = RANDOM.nextInt(101) + 100;
			// Stays 0 while the mob exists. It becomes 1 on the first tick the entity is invalid,
			// then counts up each tick, and at 30 the labels are removed and the task ends.
			int disappear = 0;
			double prevYaw = 0;
			Boss bossGroup;

			@Override
			public void run() {
				t--;
				// Runs before the validity check so the count keeps rising through the fade-out
				// ticks.
				if (disappear > 0) {
					disappear++;
					if (disappear >= 30) {
						mRunnable = null;
						mStand.remove();
						if (mNameStand != null) {
							mNameStand.remove();
							mNameStand = null;
						}
						if (mTaskID > -1) {
							Bukkit.getServer().getScheduler().cancelTask(mTaskID);
						} else {
							this.cancel();
						}
						return;
					}
				}
				if (!boss.isValid() && disappear <= 0) { // the mob is gone; remove the model stands and start fading out
					for (ArmorStand stand : mStands) {
						stand.remove();
					}
					mStands.clear();
					disappear++;
				} else if (!boss.isDead() && boss.isValid()) {
					if (t <= 0) {
						t = RANDOM.nextInt(101) + 80;
						for (SoundAction sound : mAmbientSounds) {
							sound.playSound(mBoss.getLocation(), null);
						}
					}

					//Loop through each tick action based on its cool down in ticks
					if (!mOnTickActions.isEmpty()) {
						for (SpellActions actions : mOnTickActions) {
							// An action runs on ticks where the countdown is a multiple of its
							// rate, so a rate of 20 fires about once a second.
							if (t % actions.mTickRate == 0) {
								actions.doActions(mBoss, mBoss.getLocation());
							}
						}
					}

					// Refreshes threat whenever the countdown is a multiple of 20. A countdown
					// reset can shift this cadence.
					if (t % 20 == 0) {
						updateThreat();
						// With no threat, the mob regains 20% of mMob.mHealth and its ability
						// groups are kept idle. It then joins the fight of any nearby Mob whose
						// target it may also attack.
						if (mThreatTable.isEmpty()) {
							Utils.healEntity(mBoss, mMob.mHealth * 0.2);
							// The first idle pass only caches the boss entry, and later passes
							// reset the groups.
							if (bossGroup == null) {
								bossGroup = plugin.mBossManager.getBosses().get(mBoss.getUniqueId());
							} else {
								for (BossAbilityGroup group : bossGroup.getAbilities()) {
									group.mNextActiveTimer = 100;
									group.mIdle = true;
								}
							}
							// The search cube is two thirds of the vision, so a vision of 30 scans
							// 20 blocks each way.
							double range = mMob.mVision * 0.6666666666666666;
							for (Entity entity : mBoss.getNearbyEntities(range, range, range)) {
								if (entity instanceof Mob) {
									Mob mob = (Mob) entity;
									LivingEntity target = mob.getTarget();
									if (target != null) {
										if (Utils.isValidTarget(mMob, target) && mMob.mAI != RPGAI.NEUTRAL) {
											// Zero threat is enough to seed the table, and the
											// loop stops at the first match.
											addThreat(target, 0, false);
											break;
										}
									}
								}
							}
						}
					}
				}
				// Labels follow the mob every tick, including during the fade-out, and their
				// visibility follows mHideName.
				if (mStand != null) {
					mStand.setCustomNameVisible(!mHideName);
					mStand.teleport(mBoss.getLocation().add(0, mHeight + 0.25, 0));
				}
				if (mNameStand != null) {
					mNameStand.setCustomNameVisible(!mHideName);
					mNameStand.teleport(mBoss.getLocation().add(0, mHeight, 0));
				}
				// mStands is only filled when a model was given, so model is non-null here. Stand
				// i matches part i because both lists were built in the same order.
				if (!mStands.isEmpty()) {
					Location loc = mBoss.getLocation();
					double yaw = loc.getYaw() + model.mRotation;
					for (int i = 0; i < mStands.size(); i++) {
						ArmorStand stand = mStands.get(i);
						ModelPart part = model.getModelParts().get(i);
						Vector offset = part.getCenterOffset().toVector();
						offset = VectorUtils.rotateYAxis(offset, yaw);
						stand.teleport(mBoss.getLocation().add(offset));
						// Each stand keeps its part's own yaw plus the body yaw.
						stand.setRotation((float) ((part.mStand.getLocation().getYaw() + yaw)), 0f);
					}
					prevYaw = yaw;
				}
			}
		};
		// Starts at once and repeats every tick.
		mTaskID = mRunnable.runTaskTimer(mPlugin, 0, 1).getTaskId();
		super.constructBoss(plugin, identityTag, boss, null, passives, detectionRange, null);
	}

	/* Rpg mob quest components. */
	private void runComponents(Player player) {
		// Each quest component runs for the player only if its prerequisites are met, with this
		// mob as context.
		for (QuestComponent component : mComponents) {
			component.doActionsIfPrereqsMet(Plugin.getInstance(), player, mBoss);
		}
	}

	@Override
	public void death() {
		for (SoundAction sound : mDeathSounds) {
			sound.playSound(mBoss.getLocation(), null);
		}
		for (ArmorStand stand : mStands) {
			stand.remove();
		}
		if (mOnDeathActions != null) {
			mOnDeathActions.doActions(mBoss, mBoss.getLocation().add(0, mBoss.getHeight() / 2, 0));
		}
		// Unregisters this mob from every threatened entity's data before the table is cleared.
		for (LivingEntity entity : mThreatTable.keySet()) {
			EntityData data = mPlugin.mEntityManager.getEntityData(entity);
			if (data != null) {
				data.removeThreatenedMob(this);
			}
		}
		mThreatTable.clear();
		Player highest = null;
		if (mDamageTable.size() > 0) {
			// Picks a uniform value in [mMinXp, mMaxXp], which needs mMaxXp >= mMinXp. With 10 and
			// 15 this is nextInt(6), giving 10 to 15.
			int give = mMinXp + RANDOM.nextInt(mMaxXp + 1 - mMinXp);
			// The stand is spawned one tick after the mob, so a mob killed in its first tick has none yet.
			if (mStand != null)
				mStand.setCustomName(ChatColor.WHITE + "[" + ChatColor.GRAY + "+" + give + Utils.getColor("#4accff") + " XP" + ChatColor.WHITE + "]");
			double mostDamage = 0;
			// The strictly greatest damage wins and ties keep the first seen. If every recorded
			// amount is zero, highest stays null and no XP is given.
			for (Player player : mDamageTable.keySet()) {
				double damage = mDamageTable.get(player);
				if (damage > mostDamage) {
					mostDamage = damage;
					highest = player;
				}
			}
			if (highest != null) {
				Party party = mPlugin.mPartyManager.getParty(highest);
				if (party != null) {
					// Only parties of two or more split XP, and a one-member party is handled like
					// a solo player.
					if (party.getPlayerUUIDs().size() >= 2) {
						List<UUID> players = party.getPlayerUUIDs();
						List<Player> nearby = new ArrayList<Player>();
						for (UUID uuid : players) {
							Player player = Bukkit.getPlayer(uuid);
							// Counts online members in the top damager's world within 50 blocks of
							// them.
							if (player != null && player.isOnline() && player.getWorld().equals(highest.getWorld())) {
								if (player.getLocation().distance(highest.getLocation()) <= 50) {
									nearby.add(player);
								}
							}
						}
						// Each extra nearby member adds 60%. For 100 XP and 3 members that is 100
						// * (1 + 2 * 0.6) = 220, and integer division gives each 73.
						give = (int) (give * (1 + (nearby.size() - 1) * .6));
						if (mStand != null)
							mStand.setCustomName(ChatColor.WHITE + "[" + ChatColor.GRAY + "+" + give + Utils.getColor("#4accff") + " XP" + ChatColor.WHITE + "]");
						int xp = give / nearby.size();
						for (Player player : nearby) {
							PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
							// Members without class data get neither XP nor quest components.
							if (data.mClassData != null) {
								data.giveXP(xp);
								runComponents(player);
							}
						}
						setCustomName(ChatColor.WHITE + "[" + Utils.getColor("#ffbb00") + highest.getName() + "'s Party" + ChatColor.WHITE + "]");
					} else {
						PlayerData data = mPlugin.mPlayerManager.getPlayerData(highest.getUniqueId());
						data.giveXP(give);
						setCustomName(ChatColor.WHITE + "[" + Utils.getColor("#ffbb00") + highest.getName() + ChatColor.WHITE + "]");
						runComponents(highest);
					}
				} else {
					PlayerData data = mPlugin.mPlayerManager.getPlayerData(highest.getUniqueId());
					data.giveXP(give);
					setCustomName(ChatColor.WHITE + "[" + Utils.getColor("#ffbb00") + highest.getName() + ChatColor.WHITE + "]");
					runComponents(highest);
				}
			}
		}

		// A spawner-created mob starts its spawner's cooldown and clears the spawner's entity
		// reference.
		if (mBoss.hasMetadata("SpawnerGroupMetakey")) {
			SpawnerEntity spawner = (SpawnerEntity) mBoss.getMetadata("SpawnerGroupMetakey").get(0).value();
			spawner.startCooldown();
			spawner.mEntity = null;
		}

		if (mBoss instanceof Lootable && mLootTable != null) {
			// Rolls the table with a fresh Random at the mob's location. Stacks whose lootName NBT
			// names a registered RPG item are swapped for that item at the same amount, and others
			// drop unchanged.
			Collection<ItemStack> loot = mLootTable.populateLoot(new Random(), new LootContext.Builder(mBoss.getLocation()).build());
			List<ItemStack> newLoot = new ArrayList<ItemStack>();

			ItemManager manager = mPlugin.mItemManager;
			for (Iterator<ItemStack> it = loot.iterator(); it.hasNext(); ) {
				org.bukkit.inventory.ItemStack next = it.next();
				NBTItem nbt = new NBTItem(next);
				if (nbt.hasKey("lootName")) {
					String lootName = nbt.getString("lootName");
					RPGItem rpgItem = manager.getItem(lootName);
					if (rpgItem != null) {
						org.bukkit.inventory.ItemStack rpgStack = rpgItem.getItemStack();
						rpgStack.setAmount(next.getAmount());
						newLoot.add(rpgStack);
					} else {
						newLoot.add(next);
					}
				} else {
					newLoot.add(next);
				}
			}

			for (org.bukkit.inventory.ItemStack itemStack : newLoot) {
				Item item = mBoss.getWorld().dropItemNaturally(mBoss.getLocation().add(0, mBoss.getHeight() / 2, 0), itemStack);
				// Drops are attuned to the top damager, which is null when no player damage was
				// recorded.
				Utils.attuneDrop(item, highest, false);
			}
		}
	}

	@Override
	public void bossDamagedEntity(EntityDamageByEntityEvent event) {
		if (mHitRate > 0) {
			return;
		}
		LivingEntity entity = (LivingEntity) event.getEntity();
		// When the once-per-tick check on the victim passes, it applies the mob's own damage
		// unless the mob is stunned, then runs the on-hit actions at the victim's mid-height.
		if (MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey")) {
			if (!mPlugin.mStatusManager.isStunned(mBoss)) {
				mData.mobDamage(entity);
			}
			if (mOnTargetHitActions != null) {
				mOnTargetHitActions.doActions(entity, entity.getLocation().add(0, entity.getHeight() / 2, 0));
			}
			// Also marks the melee key on the victim for this tick, and the result is ignored.
			MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobMeleeMetakey");
		}
		updateThreat();
	}

	/**
	 * Skips invisible entities and evicts spectator players from both tables. Because of >=, a tie
	 * goes to the entity iterated later and a zero-threat entry can still win. It returns null
	 * when the table is empty or every entry is invisible.
	 */
	public LivingEntity highestThreat() {
		if (!mThreatTable.isEmpty()) {
			double highThreat = 0;
			LivingEntity highest = null;
			for (Iterator<LivingEntity> iterator = mThreatTable.keySet().iterator(); iterator.hasNext(); ) {
				LivingEntity entity = iterator.next();
				if (entity.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
					continue;
				}
				if (entity instanceof Player) {
					Player player = (Player) entity;
					if (player.getGameMode() == GameMode.SPECTATOR) {
						iterator.remove();
						mThreatTable.remove(player);
						mDamageTable.remove(player);
						continue;
					}
				}
				double threat = mThreatTable.get(entity);
				if (threat >= highThreat) {
					highThreat = threat;
					highest = entity;
				}
			}
			return highest;
		}
		return null;
	}

	@Override
	public void bossDamagedByEntity(EntityDamageByEntityEvent event) {
		for (SoundAction sound : mHurtSounds) {
			sound.playSound(mBoss.getLocation(), null);
		}
		// Only non-NPC players add their raw event damage to the damage table.
		if (event.getDamager() instanceof Player && !event.getDamager().hasMetadata("NPC")) {
			Player player = (Player) event.getDamager();
			if (!mDamageTable.containsKey(player)) {
				mDamageTable.put(player, event.getDamage());
			} else {
				mDamageTable.put(player, event.getDamage() + mDamageTable.get(player));
			}
		} else if (mMob.mNPCHealthMinimum > 0 && mMob.mNPCHealthMinimum < 1) {
			double minimum = mBoss.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() * mMob.mNPCHealthMinimum;
			if ((mBoss.getHealth() - event.getDamage()) < minimum) {
				double newDamage = (mBoss.getHealth() - minimum);
				event.setDamage(newDamage < 0 ? 0 : newDamage);
			}
		}

		updateThreat();

		// Waits one tick so the bar shows health after the damage is applied.
		new BukkitRunnable() {
			@Override
			public void run() {
				if (!mBoss.isDead() && mBoss.isValid() && !mHideName) {
					setCustomName(ChatColor.DARK_RED + "[" + mHPBar.toString() + ChatColor.DARK_RED + "]");
				}
			}
		}.runTaskLater(mPlugin, 1);
	}

	/* Runs a task for a delay to update boss health bar. */
	@Override
	public void bossHealEvent(EntityHealEvent event) {
		new BukkitRunnable() {
			@Override
			public void run() {
				if (!mBoss.isDead() && mBoss.isValid() && !mHideName) {
					setCustomName(ChatColor.DARK_RED + "[" + mHPBar.toString() + ChatColor.DARK_RED + "]");
				}
			}
		}.runTaskLater(mPlugin, 1);
	}

	public boolean updateThreat() {
		// Only a living, valid Mob is processed, and anything else reports no target.
		if (!mBoss.isDead() && mBoss.isValid() && mBoss instanceof Mob) {
			Mob mob = (Mob) mBoss;
			// Records whether entries existed before pruning, so bars and groups reset only when
			// the mob has just lost its last target.
			boolean threatened = !mThreatTable.isEmpty();
			for (Iterator<LivingEntity> it = mThreatTable.keySet().iterator(); it.hasNext(); ) {
				LivingEntity next = it.next();
				EntityData data = mPlugin.mEntityManager.getEntityData(next);
				// Entities without EntityData are dropped at once. The rest are registered as
				// threatening this mob before the removal checks.
				if (data == null) {
					it.remove();
					mDamageTable.remove(next);
					continue;
				}
				data.addThreatenedMob(this);
				// && binds tighter than ||, so the distance tests apply only in the same world:
				// beyond the aggro range from the mob, or beyond three times that range from the
				// aggro location. Dead, invalid or disallowed targets are always removed.
				if ((next.getWorld().equals(mBoss.getWorld()) && next.getLocation().distance(mBoss.getLocation()) > mMob.mAggroRange) || mAggroLocation != null && next.getWorld().equals(mAggroLocation.getWorld()) && next.getLocation().distance(mAggroLocation) > mMob.mAggroRange * 3 || next.isDead() || !next.isValid() || !Utils.isValidTarget(mMob, next)) {
					it.remove();
					mThreatTable.remove(next);
					mDamageTable.remove(next);
					data.removeThreatenedMob(this);
					continue;
				}
				if (next instanceof Player) {
					Player player = (Player) next;
					PlayerData pData = (PlayerData) data;
					// A player stays only while pData.mBody is null and they are not spectating.
					if (pData.mBody == null && player.getGameMode() != GameMode.SPECTATOR) {
						continue;
					}
					it.remove();
					mThreatTable.remove(next);
					mDamageTable.remove(next);
					data.removeThreatenedMob(this);
				}
			}
			Boss boss = mPlugin.mBossManager.getBosses().get(mBoss.getUniqueId());
			LivingEntity highest = highestThreat();
			if (highest != null) {
				// Retargets only when the mob already has a different target, and a mob with no
				// target is left as is.
				if (mob.getTarget() != null && !highest.getUniqueId().equals(mob.getTarget().getUniqueId())) {
					mob.setTarget(highest);
				}
				if (boss != null) {
					for (BossAbilityGroup group : boss.getAbilities()) {
						BossBarManager manager = group.getBossBar();
						if (manager != null) {
							manager.getBossBar().setVisible(true);
						}
					}
				}
				if (mAggroLocation == null) {
					mAggroLocation = mBoss.getLocation();
				}
				return true;
			} else {
				// With nothing left, the target is cleared, and if threat existed before, bars are
				// hidden and reset and every group is reset.
				mob.setTarget(null);
				if (threatened && boss != null) {
					for (BossAbilityGroup group : boss.getAbilities()) {
						BossBarManager manager = group.getBossBar();
						if (manager != null) {
							manager.getBossBar().setVisible(false);
							manager.reset();
						}
						group.reset();
					}
				}
				if (mAggroLocation != null) {
					mAggroLocation = null;
				}
				return false;
			}
		}
		return false;
	}

	public Map<LivingEntity, Double> getThreatTable() {
		return mThreatTable;
	}

	public void addThreat(LivingEntity damager, double threat) {
		addThreat(damager, threat, true);
	}

	/**
	 * Disallowed targets add nothing. Listeners of ThreatGeneratedEvent may change the amount, and
	 * the event's value is what gets stored.
	 */
	public void addThreat(LivingEntity damager, double threat, boolean update) {
		if (!Utils.isValidTarget(mMob, damager)) {
			return;
		}
		ThreatGeneratedEvent calledEvent = new ThreatGeneratedEvent(mBoss, damager, threat);
		Bukkit.getPluginManager().callEvent(calledEvent);
		// The first threat entry engages every ability group and takes it out of idle.
		if (mThreatTable.isEmpty()) {
			Boss boss = mPlugin.mBossManager.getBosses().get(mBoss.getUniqueId());
			if (boss != null) {
				for (BossAbilityGroup group : boss.getAbilities()) {
					group.engage();
					group.mIdle = false;
				}
			}
		}
		if (!mThreatTable.containsKey(damager)) {
			mThreatTable.put(damager, calledEvent.getThreat());
		} else {
			// Threat accumulates, so adding 5 and then 3 stores 8.
			mThreatTable.put(damager, calledEvent.getThreat() + mThreatTable.get(damager));
		}
		updateThreat();
	}

	@Override
	public void bossTargetLivingEntity(EntityTargetLivingEntityEvent event) {
		LivingEntity target = event.getTarget();
		EntityTargetEvent.TargetReason reason = event.getReason();
		// Forgotten targets pass through untouched.
		if (reason != EntityTargetEvent.TargetReason.FORGOT_TARGET) {
			// With an empty table, vanilla targeting of a visible, non-creative entity within
			// vision in the same world seeds zero threat.
			if (mThreatTable.isEmpty() && target.getWorld().equals(mBoss.getWorld()) && target.getLocation().distance(mBoss.getLocation()) <= mMob.mVision && !target.hasPotionEffect(PotionEffectType.INVISIBILITY) && !(target instanceof Player && ((Player) target).getGameMode() == GameMode.CREATIVE)) {
				if (Utils.isValidTarget(mMob, target)) {
					addThreat(target, 0, false);
				}
			}
			// Cancelling when no threat target exists means the mob only targets through the
			// threat table.
			if (!updateThreat()) {
				event.setCancelled(true);
			}
		}
	}

	@Override
	public void unload() {
		super.unload();
		// A living mob loses its tick task, its entity and both labels. Threat links and entity
		// data are released in every case.
		if (!mBoss.isDead()) {
			if (mRunnable != null) {
				mRunnable.cancel();
			}
			if (mBoss != null) {
				mBoss.remove();
			}
			if (mNameStand != null) {
				mNameStand.remove();
			}
			if (mStand != null) {
				mStand.remove();
			}
		}
		for (LivingEntity entity : mThreatTable.keySet()) {
			EntityData data = mPlugin.mEntityManager.getEntityData(entity);
			if (data != null) {
				data.removeThreatenedMob(this);
			}
		}
		mThreatTable.clear();
		mPlugin.mEntityManager.removeData(mBoss);
	}

	/**
	 * Renders the health number between five bars on each side, coloured by the share of max
	 * health.
	 */
	private class HealthBar {

		private LivingEntity mEntity;

		public HealthBar(LivingEntity entity) {
			mEntity = entity;
		}

		@Override
		public String toString() {
			// Counts the digits so the loop can tell the digit positions from the bars.
			int health_length = ("" + (int) mEntity.getHealth()).length();
			char[] chars = ("|||||" + (int) mEntity.getHealth() + "|||||").toCharArray();
			double percentPerChar = 1.0 / chars.length;
			double percent = mEntity.getHealth() / mEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();

			String result = "";
			for (int i = 0; i < chars.length; i++) {
				// Character i is lit when the health fraction is at least i divided by the length.
				// For 40 of 100 in "|||||40|||||" (12 characters), i = 0 to 4 are lit, since 5/12
				// ≈ 0.42 exceeds 0.4, and the two digits are grey.
				if (percent >= percentPerChar * i) {
					// Digits use darker shades than the bars, both lit and unlit.
					if (i >= 5 && health_length > 0) {
						health_length--;
						result = result + ChatColor.DARK_RED + Character.toString(chars[i]);
					} else {
						result = result + ChatColor.RED + Character.toString(chars[i]);
					}
				} else {
					if (i >= 5 && health_length > 0) {
						health_length--;
						result = result + ChatColor.DARK_GRAY + Character.toString(chars[i]);
					} else {
						result = result + ChatColor.BLACK + Character.toString(chars[i]);
					}
				}
			}
			return result;
		}
	}
}
