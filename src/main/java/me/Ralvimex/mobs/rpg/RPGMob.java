/*
 * Defines a configurable mob template and turns it into live entities. Its public fields are
 * filled in elsewhere. The full spawnMob spawns a base entity and applies equipment, disguise,
 * attributes and loot. It then parses the damage and XP range strings, builds EntityData, rebuilds
 * the AI through overrideBehavior, and wraps the result in an RPGMobBoss inside a Boss registered
 * with the plugin's boss manager before any on-spawn actions run. spawnNPC shares the entity setup
 * and disguise steps but sets no health, data, spells or boss, and the short spawnMob overloads
 * forward to the full one with default values.
 */
package me.Ralvimex.mobs.rpg;

import com.comphenix.protocol.wrappers.WrappedGameProfile;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.playmonumenta.scriptedquests.models.Model;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.logging.Level;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.core.Boss;
import me.Ralvimex.mobs.core.BossManager;
import me.Ralvimex.mobs.core.SpellManager;
import me.Ralvimex.mobs.rpg.pathfinders.PathfinderGoalHurtByTargetCustom;
import me.Ralvimex.mobs.rpg.pathfinders.PathfinderGoalNearestAttackableTargetCustom;
import me.Ralvimex.mobs.rpg.pathfinders.PathfinderGoalRPGMeleeAttack;
import me.Ralvimex.mobs.rpg.pathfinders.PathfinderGoalStrafeAttack;
import me.Ralvimex.mobs.rpg.pathfinders.PathfinderGoalWalkPath;
import me.Ralvimex.mobs.rpg.pathfinders.PathfinderGoalWander;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.scripted.actions.SoundAction;
import me.Ralvimex.mobs.spells.scripted.actions.SpellActions;
import me.Ralvimex.player.DamageRange;
import me.libraryaddict.disguise.disguisetypes.Disguise;
import me.libraryaddict.disguise.disguisetypes.DisguiseType;
import me.libraryaddict.disguise.disguisetypes.FlagWatcher;
import me.libraryaddict.disguise.disguisetypes.MobDisguise;
import me.libraryaddict.disguise.disguisetypes.PlayerDisguise;

import net.minecraft.server.v1_16_R2.EntityCreature;
import net.minecraft.server.v1_16_R2.EntityHuman;
import net.minecraft.server.v1_16_R2.EntityLiving;
import net.minecraft.server.v1_16_R2.PathfinderGoalLookAtPlayer;
import net.minecraft.server.v1_16_R2.PathfinderGoalMoveTowardsRestriction;
import net.minecraft.server.v1_16_R2.PathfinderGoalRandomLookaround;
import net.minecraft.server.v1_16_R2.PathfinderGoalSelector;

import org.apache.commons.lang.RandomStringUtils;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Skeleton;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootTable;
import org.bukkit.loot.Lootable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Holds one mob definition; a single instance can spawn any number of entities, each set up from
 * the field values current at spawn time.
 */
public class RPGMob {
	/**
	 * Default for every equipment slot, so unconfigured slots are given a VOID_AIR stack rather
	 * than null.
	 */
	public static final ItemStack AIR = new ItemStack(Material.VOID_AIR);
	public Core mPlugin;
	public final EntityType mType;
	public final String mId;
	public String mName = "RPG Mob";
	public int mHealth = 10;
	public int mLevel = 1;
	public int mVision = 12;
	public int mAggroRange = 24;
	public int mAttackSpeed = 20;
	public double mAttackRange = 1;
	public double mSpeed = 0.1;
	public double mNPCHealthMinimum = 0.0;
	public double mKnockback = 0.0;
	/**
	 * Parsed in spawnMob as two integers joined by one hyphen; anything that does not split into
	 * two integers makes both damage ranges fall back to 1–2 physical and 0–0 magic.
	 */
	public String mDamageRangeString = "1-2";
	public String magicDamageRangeString = "0-0";
	/**
	 * Parsed the same way, but the two numbers may come in either order because spawnMob takes
	 * their min and max; a bad string leaves the boss's XP bounds unchanged.
	 */
	public String mXPRangeString = "0-0";
	/**
	 * Each entry becomes a scoreboard tag on the spawned entity and, when BossManager has a
	 * deserializer under that name, also a boss ability.
	 */
	public String[] mTags = new String[0];
	/**
	 * Appended to the AI mode's own target tags; a living entity carrying any of the combined
	 * scoreboard tags can be chosen as a target.
	 */
	public String[] mTargetTags = new String[0];
	public boolean mVisible = true;
	public double mKnockbackResistance = 0.0;
	public double mMeleeKnockbackResistance = 0.0;
	public double mNPCKnockbackResistance = 0.0;
	public boolean mUnpushable = false;
	public boolean mHideName = false;
	public boolean mInvunlerable = false;
	public boolean mFriendlyFire = true;
	public boolean mGravity = true;
	public boolean mTurn = true;
	public boolean mSeeThroughWalls = false;
	public int mDefense = 0;
	public int mArmor = 0;
	public int mResistance = 0;
	public LootTable mLootTable;
	public List<String> mAbilities = new ArrayList<>();
	public List<SoundAction> mHurtSounds = new ArrayList<>();
	public List<SoundAction> mAmbientSounds = new ArrayList<>();
	public List<SoundAction> mDeathSounds = new ArrayList<>();
	/**
	 * Spawn actions run once at the end of spawnMob, hit and death actions are stored on the boss,
	 * and each tick entry must be an object with an integer tickRate and an actions array.
	 */
	public JsonArray mOnSpawnActions;
	public JsonArray mOnTargetHitActions;
	public JsonArray mOnDeathActions;
	public JsonArray mOnTickActions;

	public String mHurtSound;

	public String mDeathSound;

	public String mAmbientSound;
	public ItemStack mHelmet = AIR;

	public ItemStack mChestplate = AIR;

	public ItemStack mLeggings = AIR;

	public ItemStack mBoots = AIR;

	public ItemStack mMainHand = AIR;

	public ItemStack mOffHand = AIR;
	public Model mModel = null;
	public List<QuestComponent> mComponents = new ArrayList<>();
	/**
	 * When set, must hold a string under ability naming a BossManager ability; the whole object is
	 * passed along to that ability.
	 */
	public JsonObject mRanged;
	public RPGAI mAI = RPGAI.HOSTILE;
	/**
	 * Null selects the melee goal; otherwise the strafe goal takes its distance, speed, switch
	 * frequency and spacing from here.
	 */
	public StrafeSettings mSettings = null;
	/**
	 * Applied only to player-typed mobs, and only when both skin data and signature are present.
	 */
	public String mSkinData;
	public String mSkinSignature;

	public RPGMob(Core p, String id, EntityType type) {
		this.mPlugin = p;
		this.mId = id;
		this.mType = type;
	}

	/**
	 * Replaces the creature's vanilla AI with this mob's goals; both selectors are swapped for new
	 * empty ones first, so every vanilla goal is discarded, and lower priority numbers win when
	 * goals compete. The EntityCreature cast happens before the try, so a non-creature entity
	 * throws to the caller; any later exception is only printed, possibly leaving the new
	 * selectors partly filled.
	 */
	public void overrideBehavior(LivingEntity e, List<Vector> path, double pathSpeed, double wanderSpeed, int wanderRadius, List<String> tags, StrafeSettings settings, EntityData data) {
		EntityCreature ec = (EntityCreature) ((CraftEntity) e).getHandle();
		try {
			ec.goalSelector = new PathfinderGoalSelector(ec.getWorld().getMethodProfilerSupplier());
			ec.targetSelector = new PathfinderGoalSelector(ec.getWorld().getMethodProfilerSupplier());
			if (settings == null) {
				// Without strafe settings the mob uses plain melee with its attack speed and
				// range; data goes to the goal, and spawnNPC passes null here.
				ec.goalSelector.a(4, new PathfinderGoalRPGMeleeAttack(ec, 1, true, this.mAttackSpeed, this.mAttackRange, data));
			} else {
				PathfinderGoalStrafeAttack attack = new PathfinderGoalStrafeAttack(ec, 1, 0, (float) settings.mDistance, settings.mSpeed, settings.mSwitchFrequency, settings.mSpacing, this.mAttackSpeed, this.mAttackRange, data);
				ec.goalSelector.a(4, attack);
			}
			ec.goalSelector.a(6, new PathfinderGoalMoveTowardsRestriction(ec, 1.0D));
			// A null or empty path falls back to random wandering within wanderRadius; a path with
			// at least one point is walked at pathSpeed instead.
			if (path == null || path.isEmpty()) {
				ec.goalSelector.a(7, new PathfinderGoalWander(ec, wanderSpeed, 20, wanderRadius));
			} else {
				ec.goalSelector.a(7, new PathfinderGoalWalkPath(ec, pathSpeed, path));
			}
			if (mTurn) {
				// In this class mVision is used only here, as the range within which the mob looks
				// at players.
				ec.goalSelector.a(8, new PathfinderGoalLookAtPlayer(ec, EntityHuman.class, (float) this.mVision));
				ec.goalSelector.a(9, new PathfinderGoalRandomLookaround(ec));
			}
			// A candidate qualifies when any of its scoreboard tags is in tags; an empty list
			// never matches, as in spawnNPC, so the custom targeting goals then accept no one.
			Predicate<EntityLiving> predicate = entityLiving -> {
				Set<String> etags = entityLiving.getBukkitEntity().getScoreboardTags();
				for (String tag : etags) {
					if (tags.contains(tag))
						return true;
				}
				return false;
			};
			// Retaliation uses the same tag test after casting the attacker to EntityLiving, so
			// the mob only fights back against attackers that carry a target tag.
			ec.targetSelector.a(1, new PathfinderGoalHurtByTargetCustom(ec, target -> {
				EntityLiving entityLiving = (EntityLiving) target;
				Set<String> etags = entityLiving.getBukkitEntity().getScoreboardTags();
				for (String tag : etags) {
					if (tags.contains(tag))
						return true;
				}
				return false;
			}, EntityLiving.class));
			// Searches for the nearest living entity passing the predicate, handing the goal the
			// inverse of mSeeThroughWalls.
			ec.targetSelector.a(2, new PathfinderGoalNearestAttackableTargetCustom<>(ec, EntityLiving.class, 10, !this.mSeeThroughWalls, false, predicate));
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public LivingEntity spawnMob(Location loc) {
		// Spawns at full configured health with the default path and wander settings.
		return spawnMob(loc, 1.0D);
	}

	public LivingEntity spawnMob(Location loc, double healthMult) {
		return spawnMob(loc, healthMult, null, 1.0D, 1.0D, 6);
	}

	public LivingEntity spawnMob(Location loc, List<Vector> path, double pathSpeed, double wanderSpeed, int wanderRadius) {
		// Uses the given path or wander settings at unscaled health.
		return spawnMob(loc, 1.0D, path, pathSpeed, wanderSpeed, wanderRadius);
	}

	/**
	 * Spawns a non-combat version: same equipment, visibility, disguise and entity flags as
	 * spawnMob, but no health scaling, loot, EntityData, spells or boss registration, and an AI
	 * built with empty target tags and null data.
	 */
	public LivingEntity spawnNPC(Location loc) {
		Class<? extends Entity> entityClass = this.mType.getEntityClass();
		// PLAYER and VILLAGER types are spawned as skeletons and then disguised, so the
		// server-side entity is a skeleton for both.
		if (this.mType == EntityType.PLAYER || this.mType == EntityType.VILLAGER)
			entityClass = Skeleton.class;
		// Bukkit runs this callback before the entity is added to the world, so equipment and
		// invisibility are already in place when it first appears.
		LivingEntity entity = (LivingEntity) loc.getWorld().spawn(loc, entityClass, spawned -> {
			if (spawned instanceof LivingEntity) {
				LivingEntity le = (LivingEntity) spawned;
				if (!RPGMob.this.mVisible)
					le.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 1999980, 0));
				// Slots are emptied and cleared before the configured items are set, so no gear
				// the base type spawns with survives; the armor array runs boots, leggings,
				// chestplate, helmet.
				le.getEquipment().setArmorContents(new ItemStack[]{null, null, null, null});
				le.getEquipment().setItemInMainHand(null);
				le.getEquipment().setItemInOffHand(null);
				le.getEquipment().clear();
				le.getEquipment().setArmorContents(new ItemStack[]{RPGMob.this.mBoots, RPGMob.this.mLeggings, RPGMob.this.mChestplate, RPGMob.this.mHelmet});
				le.getEquipment().setItemInMainHand(RPGMob.this.mMainHand);
				le.getEquipment().setItemInOffHand(RPGMob.this.mOffHand);
			}
		});
		if (this.mType == EntityType.PLAYER) {
			// Each spawn gets a fresh random 16-character name and a random UUID, so no two
			// disguised mobs share a profile.
			String randomName = RandomStringUtils.randomAlphanumeric(16);
			GameProfile gp = new GameProfile(UUID.randomUUID(), randomName);
			if (this.mSkinData != null && this.mSkinSignature != null) {
				PropertyMap pm = gp.getProperties();
				// The configured textures property takes the place of the first existing textures
				// entry, if any.
				if (pm.containsKey("textures")) {
					Property property = pm.get("textures").iterator().next();
					pm.remove("textures", property);
				}
				pm.put("textures", new Property("textures", this.mSkinData, this.mSkinSignature));
			}
			WrappedGameProfile profile = WrappedGameProfile.fromHandle(gp);
			PlayerDisguise disguise = (new PlayerDisguise(randomName)).setSkin(profile).setNameVisible(false);
			disguise.setReplaceSounds(false);
			FlagWatcher watcher = disguise.getWatcher();
			watcher.setCustomNameVisible(false);
			disguise.setEntity(entity);
			disguise.startDisguise();
		} else if (this.mType == EntityType.VILLAGER) {
			MobDisguise disguise = new MobDisguise(DisguiseType.VILLAGER);
			disguise.setEntity(entity);
			disguise.startDisguise();
		}
		// With empty target tags and null data, the NPC keeps its movement and look goals but its
		// tag filters match nothing.
		overrideBehavior(entity, null, 0.0D, 0.0D, 0, new ArrayList<>(), null, null);
		if (entity instanceof Ageable) {
			Ageable ageable = (Ageable) entity;
			ageable.setAdult();
		}
		// Any vehicle or passengers created along with the spawn are removed so only the mob
		// itself remains.
		if (entity.getVehicle() != null)
			entity.getVehicle().remove();
		if (entity.getPassengers().size() > 0)
			for (Entity passenger : entity.getPassengers())
				passenger.remove();
		entity.setGravity(this.mGravity);
		entity.setInvulnerable(this.mInvunlerable);
		// Vanilla sounds are muted; in spawnMob the configured sound lists are handed to the boss
		// instead.
		entity.setSilent(true);
		entity.addScoreboardTag("RemoveOnEnableTag");
		entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(this.mSpeed);
		entity.getAttribute(Attribute.GENERIC_FOLLOW_RANGE).setBaseValue(64.0D);
		if (this.mUnpushable)
			entity.setCollidable(false);
		// Zero drop chances keep the configured gear from dropping on death.
		entity.getEquipment().setChestplateDropChance(0.0F);
		entity.getEquipment().setHelmetDropChance(0.0F);
		entity.getEquipment().setBootsDropChance(0.0F);
		entity.getEquipment().setLeggingsDropChance(0.0F);
		entity.getEquipment().setItemInMainHandDropChance(0.0F);
		entity.getEquipment().setItemInOffHandDropChance(0.0F);
		entity.setCanPickupItems(false);
		return entity;
	}

	/**
	 * Builds a complete combat mob, in an order that matters: the entity and disguise come first,
	 * max health is set before current health, EntityData exists before the AI goals that take it,
	 * and the Boss is registered before tag abilities and on-spawn actions run. Individual parse
	 * or action failures are printed or logged and the spawn continues.
	 */
	public LivingEntity spawnMob(Location loc, double healthMult, List<Vector> path, double pathSpeed, double wanderSpeed, int wanderRadius) {
		Class<? extends Entity> entityClass = this.mType.getEntityClass();
		if (this.mType == EntityType.PLAYER || this.mType == EntityType.VILLAGER)
			entityClass = Skeleton.class;
		LivingEntity entity = (LivingEntity) loc.getWorld().spawn(loc, entityClass, spawned -> {
			if (spawned instanceof LivingEntity) {
				LivingEntity le = (LivingEntity) spawned;
				if (!RPGMob.this.mVisible)
					le.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 1999980, 0));
				le.getEquipment().setArmorContents(new ItemStack[]{null, null, null, null});
				le.getEquipment().setItemInMainHand(null);
				le.getEquipment().setItemInOffHand(null);
				le.getEquipment().clear();
				le.getEquipment().setArmorContents(new ItemStack[]{RPGMob.this.mBoots, RPGMob.this.mLeggings, RPGMob.this.mChestplate, RPGMob.this.mHelmet});
				le.getEquipment().setItemInMainHand(RPGMob.this.mMainHand);
				le.getEquipment().setItemInOffHand(RPGMob.this.mOffHand);
			}
		});
		Disguise disguise = null;
		if (this.mType == EntityType.PLAYER) {
			String randomName = RandomStringUtils.randomAlphanumeric(16);
			GameProfile gp = new GameProfile(UUID.randomUUID(), randomName);
			if (this.mSkinData != null && this.mSkinSignature != null) {
				PropertyMap pm = gp.getProperties();
				if (pm.containsKey("textures")) {
					Property property = pm.get("textures").iterator().next();
					pm.remove("textures", property);
				}
				pm.put("textures", new Property("textures", this.mSkinData, this.mSkinSignature));
			}
			WrappedGameProfile profile = WrappedGameProfile.fromHandle(gp);
			disguise = (new PlayerDisguise(randomName)).setSkin(profile).setNameVisible(false);
			disguise.setReplaceSounds(false);
			FlagWatcher watcher = disguise.getWatcher();
			watcher.setCustomNameVisible(false);
			disguise.setEntity(entity);
			disguise.startDisguise();
		} else if (this.mType == EntityType.VILLAGER) {
			disguise = new MobDisguise(DisguiseType.VILLAGER);
			disguise.setEntity(entity);
			disguise.startDisguise();
		}
		// An AI mode with one target tag plus two entries in mTargetTags gives a three-entry list;
		// duplicates do no harm because the filters only test membership.
		List<String> targetTags = new ArrayList<>();
		targetTags.addAll(Arrays.asList(this.mAI.getTargetTags()));
		targetTags.addAll(Arrays.asList(this.mTargetTags));
		if (entity instanceof Ageable) {
			Ageable ageable = (Ageable) entity;
			ageable.setAdult();
		}
		if (entity.getVehicle() != null)
			entity.getVehicle().remove();
		if (entity.getPassengers().size() > 0)
			for (Entity passenger : entity.getPassengers())
				passenger.remove();
		entity.setGravity(this.mGravity);
		entity.setInvulnerable(this.mInvunlerable);
		entity.setSilent(true);
		entity.addScoreboardTag("RemoveOnEnableTag");
		// Max health is set first because Bukkit rejects setHealth above the current maximum;
		// mHealth 10 with healthMult 1.5 gives 15.0 for both.
		entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(this.mHealth * healthMult);
		entity.setHealth(this.mHealth * healthMult);
		entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(this.mSpeed);
		entity.getAttribute(Attribute.GENERIC_FOLLOW_RANGE).setBaseValue(64.0D);
		entity.getEquipment().setChestplateDropChance(0.0F);
		entity.getEquipment().setHelmetDropChance(0.0F);
		entity.getEquipment().setBootsDropChance(0.0F);
		entity.getEquipment().setLeggingsDropChance(0.0F);
		entity.getEquipment().setItemInMainHandDropChance(0.0F);
		entity.getEquipment().setItemInOffHandDropChance(0.0F);
		entity.setCanPickupItems(false);
		// A null mLootTable explicitly clears the entity's loot table, so its vanilla loot table
		// is not kept.
		if (entity instanceof Lootable) {
			Lootable lootable = (Lootable) entity;
			if (this.mLootTable != null) {
				lootable.setLootTable(this.mLootTable);
			} else {
				lootable.setLootTable(null);
			}
		}
		DamageRange damage;
		DamageRange magicDamage;
		try {
			// For "3-7" split gives ["3", "7"] and DamageRange(3, 7); "5" has no second part, the
			// index error lands in the Exception branch, and both ranges reset together even if
			// only the magic string was bad.
			String[] split = this.mDamageRangeString.split("-");
			damage = new DamageRange(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
			split = this.magicDamageRangeString.split("-");
			magicDamage = new DamageRange(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
		} catch (NumberFormatException e) {
			damage = new DamageRange(1.0D, 2.0D);
			magicDamage = new DamageRange(0.0D, 0.0D);
		} catch (Exception e) {
			damage = new DamageRange(1.0D, 2.0D);
			magicDamage = new DamageRange(0.0D, 0.0D);
		}
		// EntityData is created through the entity manager and then filled from this template,
		// with mRPGMob pointing back to it.
		EntityData data = this.mPlugin.mEntityManager.initializeEntityData(entity, damage);
		data.setLevel(this.mLevel);
		data.mRPGMob = this;
		data.mSpeed = this.mSpeed;
		data.mDefense = this.mDefense;
		data.mArmor = this.mArmor;
		data.mResistance = this.mResistance;
		data.mMagicalDamageRange = magicDamage;
		data.mKnockbackModifier = this.mKnockback;
		overrideBehavior(entity, path, pathSpeed, wanderSpeed, wanderRadius, targetTags, this.mSettings, data);
		Spell rangedSpell = null;
		// getAbility receives the entity and the full ranged object; its result becomes the boss's
		// ranged spell, or null when mRanged is unset.
		if (this.mRanged != null)
			rangedSpell = this.mPlugin.mBossManager.getAbility(this.mRanged.get("ability").getAsString(), entity, this.mRanged);
		RPGMobBoss rpgBoss = new RPGMobBoss(this.mPlugin, entity, this.mName, rangedSpell, this.mModel);
		rpgBoss.mMob = this;
		rpgBoss.mAI = this.mAI;
		rpgBoss.mHideName = this.mHideName;
		rpgBoss.setData(data, this.mName);
		rpgBoss.mLootTable = this.mLootTable;
		rpgBoss.mComponents.addAll(this.mComponents);
		// Tags the AI mode assigns go on the entity itself, separate from the target tags it
		// hunts.
		for (String tag : this.mAI.getTags())
			entity.addScoreboardTag(tag);
		try {
			String[] split = this.mXPRangeString.split("-");
			// Either order works: "50-20" gives mMinXp 20 and mMaxXp 50.
			rpgBoss.mMinXp = Math.min(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
			rpgBoss.mMaxXp = Math.max(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		rpgBoss.mAmbientSounds.addAll(this.mAmbientSounds);
		rpgBoss.mHurtSounds.addAll(this.mHurtSounds);
		rpgBoss.mDeathSounds.addAll(this.mDeathSounds);
		List<Spell> spells = new ArrayList<>();
		// Unknown ability names are logged and skipped; each found ScriptedSpell builds a spell
		// bound to this entity and its data.
		for (String abilityName : this.mAbilities) {
			ScriptedSpell scriptedSpell = this.mPlugin.mMobManager.getScriptedSpell(abilityName);
			if (scriptedSpell != null) {
				spells.add(scriptedSpell.constructSpell(entity, data));
				continue;
			}
			this.mPlugin.getLogger().log(Level.WARNING, "RPGMob " + this.mId + " could not find the ScriptedSpell " + abilityName);
		}
		// No SpellManager is made when no ability resolves, leaving mActiveSpells as RPGMobBoss
		// initialises it.
		if (!spells.isEmpty())
			rpgBoss.mActiveSpells = new SpellManager(spells);
		if (this.mOnTargetHitActions != null)
			try {
				SpellActions actions = new SpellActions(this.mPlugin, entity, this.mOnTargetHitActions);
				rpgBoss.mOnTargetHitActions = actions;
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (this.mOnDeathActions != null)
			try {
				SpellActions actions = new SpellActions(this.mPlugin, entity, this.mOnDeathActions);
				rpgBoss.mOnDeathActions = actions;
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Each tick entry is built on its own, so a malformed entry is printed and skipped without
		// affecting the others.
		if (this.mOnTickActions != null)
			for (JsonElement element : this.mOnTickActions) {
				try {
					JsonObject json = element.getAsJsonObject();
					int tickRate = json.get("tickRate").getAsInt();
					SpellActions actions = new SpellActions(this.mPlugin, entity, json.get("actions").getAsJsonArray());
					actions.mTickRate = tickRate;
					rpgBoss.mOnTickActions.add(actions);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		Boss boss = new Boss(rpgBoss);
		// Registered under the entity's UUID before tag abilities are added to it and before
		// on-spawn actions run.
		mPlugin.mBossManager.getBosses().put(entity.getUniqueId(), boss);
		if (this.mTags != null)
			for (String tag : new ArrayList<>(Arrays.asList(this.mTags))) {
				BossManager.BossDeserializer deserializer = BossManager.mBossDeserializers.get(tag);
				if (deserializer != null) {
					BossAbilityGroup ability;
					try {
						ability = deserializer.deserialize(Core.getInstance(), entity);
					} catch (Exception ex) {
						Core.getInstance().getLogger().log(Level.SEVERE, "Failed to load boss!", ex);
						continue;
					}
					boss.add(ability);
				}
				entity.addScoreboardTag(tag);
			}
		// On-spawn actions run once, immediately, with the entity and its current location, after
		// every other part of the mob is set up.
		if (this.mOnSpawnActions != null)
			try {
				SpellActions actions = new SpellActions(this.mPlugin, entity, this.mOnSpawnActions);
				actions.doActions(entity, entity.getLocation());
			} catch (Exception e) {
				e.printStackTrace();
			}
		return entity;
	}
}
