/*
 * Holds the combat state of one living entity (defense values, damage ranges, stat totals,
 * temporary statuses and boss threat) and resolves the damage it deals to others. Extra stat
 * bonuses build up in one map, and both extra-stat mutators call calculateStats, which rebuilds
 * the stat totals, the derived defenses and the movement-speed attribute. The damage helpers roll
 * crits and amounts, then all reach one overload that applies player shield blocking, fires a
 * cancellable AbilityDamageEvent, works out knockback and armor reduction, adds boss threat, deals
 * the hit and shows a floating damage number. A static variant does the same reduction and display
 * with no attacker. Combat enter and leave events fire when the set of threatening bosses goes
 * from empty or becomes empty.
 */
package me.Ralvimex.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.AbilityDeathEvent;
import me.Ralvimex.events.EntityEnterCombatEvent;
import me.Ralvimex.events.EntityLeaveCombatEvent;
import me.Ralvimex.events.ShieldBlockEvent;
import me.Ralvimex.events.VelocityChangeType;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.player.DamageRange;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.PlayerShield;
import me.Ralvimex.player.Seat;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.NMSUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class EntityData
{
	protected static final ThreadLocalRandom RANDOM = ThreadLocalRandom.current();
	public Core mPlugin;
	public LivingEntity mEntity;
	/**
	 * Derived values that calculateStats overwrites; they are truncated to whole numbers there
	 * even though the fields are doubles.
	 */
	public double mDefense, mArmor, mResistance;
	public RPGMob mRPGMob;
	private int mLevel;
	public double mSpeed;
	public double mKnockbackModifier;
	public DamageRange mPhysicalDamageRange;
	public DamageRange mMagicalDamageRange;
	/**
	 * Stat totals that calculateStats clears and rebuilds from mExtraStats, so direct edits here
	 * do not survive the next recalculation.
	 */
	public Map<Stat, Double> mStats;
	/**
	 * Running sums of bonuses added and removed through addExtraStat and removeExtraStat; a stat
	 * whose sum reaches exactly zero is dropped from the map.
	 */
	public Map<Stat, Double> mExtraStats;
	public List<TemporaryStatus> mStatuses;
	/**
	 * Bosses that currently count this entity as a threat; whether the set is empty decides
	 * isInCombat and when the enter and leave events fire.
	 */
	private Set<RPGMobBoss> mThreatMobs;

	/**
	 * Set on the victim only while the damage overload is dealing a hit, so code that runs inside
	 * that call can see who dealt it; it is null again afterwards.
	 */
	public EntityData mKillerData;
	public String mName;
	public Seat mSeat;

	public EntityData(Core plugin, LivingEntity e)
	{
		mDefense = mArmor = mResistance = 0;
		mLevel = 1;
		// Base movement speed that calculateStats scales by the speed stats before writing it to
		// the movement-speed attribute.
		mSpeed = 0.1;
		mKnockbackModifier = 0;
		mStatuses = new ArrayList<>();
		mThreatMobs = new HashSet<>();
		mKillerData = null;
		mName = "";
		mSeat = null;
		mPlugin = plugin;
		mEntity = e;
		mStats = new HashMap<>();
		mExtraStats = new HashMap<>();
		// Default ranges give a plain entity 1 to 2 physical damage and no magical damage.
		mPhysicalDamageRange = new DamageRange(1, 2);
		mMagicalDamageRange = new DamageRange(0, 0);
	}

	public TemporaryStatus addTemporaryStatus(TemporaryStatuses status)
	{
		TemporaryStatus stat = status.getStatus();

		// Non-stackable statuses are refused when the status manager already reports the same
		// status on this entity; the caller then gets null instead of a new instance.
		if (!stat.mStackable)
		{
			TemporaryStatus dupe = mPlugin.mStatusManager.getStatus(mEntity, status);

			if (dupe != null)
				return null;
		}

		mStatuses.add(stat);

		return stat;
	}

	public void addExtraStat(Stat stat, double amount)
	{
		Double amt = mExtraStats.get(stat);

		if (amt != null)
			amt += amount;
		else
			amt = amount;

		// Exact-zero sums are removed so the map holds only active bonuses; for example, adding 10
		// and then removing 10 deletes the key.
		if (amt == 0.0)
			mExtraStats.remove(stat);
		else
			mExtraStats.put(stat, amt);

		calculateStats();
	}

	public void removeExtraStat(Stat stat, double amount)
	{
		Double amt = mExtraStats.get(stat);

		if (amt != null)
			amt -= amount;
		else
			amt = -amount;

		if (amt == 0.0)
			mExtraStats.remove(stat);
		else
			mExtraStats.put(stat, amt);

		calculateStats();
	}

	public double getStat(Stat stat)
	{
		Double amt = mStats.get(stat);

		if (amt != null)
			return amt;
		else
			return 0.0;
	}

	/**
	 * Adds threat to a boss on behalf of this entity, reading the boss object from the first
	 * metadata value under the boss key; entities without that key are ignored.
	 */
	public void generateThreat(LivingEntity entity, double threat)
	{
		if (entity.hasMetadata("MobRPGBossMetakey"))
		{
			RPGMobBoss boss = (RPGMobBoss) entity.getMetadata("MobRPGBossMetakey").get(0).value();
			boss.addThreat(mEntity, threat);
		}
	}

	public boolean abilityDamage(DamageInfo info)
	{
		double statBoost = info.statBoost;
		// One crit roll covers both the physical and magical parts, and the result is returned so
		// callers can react to a crit.
		boolean crit = Math.random() <= info.critChance;

		// statBoost is a percentage, divided by 100 below together with the matching damage stat.
		statBoost += info.extraStats;

		double basePower = info.extraPower;
		// Melee hits take their base power from MELEE_POWER, and other abilities take it from
		// ABILITY_POWER.
		if (info.melee)
			basePower += getStat(Stat.MELEE_POWER);
		else
			basePower += getStat(Stat.ABILITY_POWER);

		// Apply damage calculation
		DamageRange range = new DamageRange(mPhysicalDamageRange.mMin + mMagicalDamageRange.mMin, mPhysicalDamageRange.mMax + mMagicalDamageRange.mMax);
		// The physical and magical ranges are summed into one range and rolled twice: with
		// multipliers[0] and the physical stats for the physical part, then with multipliers[1]
		// and the magical stats for the magical part.
		int physicalDamage = range.getMeleeDamage(info.multipliers[0], (statBoost + getStat(Stat.PHYSICAL_DAMAGE)) / 100.0, 0, info.critMult, crit, basePower + getStat(Stat.PHYSICAL_POWER));
		int magicalDamage = range.getMeleeDamage(info.multipliers[1], (statBoost + getStat(Stat.MAGICAL_DAMAGE)) / 100.0, 0, info.critMult, crit, basePower + getStat(Stat.MAGICAL_POWER));
		damage(info.entity, null, physicalDamage, magicalDamage, crit, info.melee, info.penetration, info.threatMultiplier, info.knockbackBonus);

		return crit;
	}

	public void mobDamage(LivingEntity entity)
	{
		// Plain mob attacks crit 2% of the time and always count as melee, so they can cause
		// knockback.
		boolean crit = Math.random() <= 0.02;
		int damage = mPhysicalDamageRange.getMeleeDamage(1, getStat(Stat.PHYSICAL_DAMAGE) / 100.0, 0, crit, 0);
		int magicdamage = mMagicalDamageRange.getMeleeDamage(1, getStat(Stat.MAGICAL_DAMAGE) / 100.0, 0, crit, 0);
		damage(entity, damage, magicdamage, crit, true);
	}

	public void abilityMagicalDamage(double magicMult, LivingEntity target)
	{
		boolean crit = Math.random() <= 0.02;
		int damage = mPhysicalDamageRange.getSpellDamage(magicMult, getStat(Stat.MAGICAL_DAMAGE) / 100.0, 0, crit, 0);
		damage(target, 0, damage, crit);
	}

	public void abilityPhysicalDamage(double meleeMult, LivingEntity target)
	{
		boolean crit = Math.random() <= 0.02;
		int damage = mPhysicalDamageRange.getMeleeDamage(meleeMult, getStat(Stat.PHYSICAL_DAMAGE) / 100.0, 0, crit, 0);
		damage(target, damage, 0, crit);
	}

	public void damage(LivingEntity e, double physicalDamage, double magicalDamage, boolean crit)
	{
		damage(e, physicalDamage, magicalDamage, crit, false);
	}

	public void damage(LivingEntity e, double physicalDamage, double magicalDamage, boolean crit, boolean melee)
	{
		damage(e, physicalDamage, magicalDamage, crit, melee, 0);
	}

	public void damage(LivingEntity e, double physicalDamage, double magicalDamage, boolean crit, boolean melee, double penetration)
	{
		damage(e, null, physicalDamage, magicalDamage, crit, melee, penetration, 1);
	}

	public void damage(LivingEntity e, RPGWeapon weapon, double physicalDamage, double magicalDamage, boolean crit, boolean melee, double penetration, double threatMultipliers)
	{
		damage(e, weapon, physicalDamage, magicalDamage, crit, melee, penetration, threatMultipliers, 0);
	}

	/**
	 * Resolves a hit in a fixed order: shield block, damage event (which listeners may cancel or
	 * edit), knockback, armor reduction, threat, the actual damage, death or name-tag updates,
	 * then visual feedback.
	 */
	public void damage(LivingEntity target, RPGWeapon weapon, double physicalDamage, double magicalDamage, boolean crit, boolean melee, double penetration, double threatMultiplier, double knockbackBonus)
	{
		// Handle player shields
		if (target instanceof Player)
		{
			Player player = (Player) target;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			PlayerShield shield = data.mShield;

			if (shield.mBlocking)
			{
				// Make sure the player is facing the source
				Vector playerDir = player.getEyeLocation().getDirection().setY(0).normalize();
				Vector toSourceVector = mEntity.getLocation().toVector().subtract(player.getLocation().toVector()).setY(0).normalize();

				// Both vectors are flattened and normalized, so a dot product above 0.4 means the
				// source is within roughly 66 degrees of where the player looks; hits from behind
				// skip the shield.
				if (playerDir.dot(toSourceVector) > 0.4)
				{
					// Get min of block and 25% of max block
					double block = shield.mBlock;
					// One block absorbs at most a quarter of the shield's maximum block. Example:
					// mBlock 40 and mMaxBlock 100 cap the block at 25.
					double maxBlock = shield.mMaxBlock * 0.25;

					if (block >= maxBlock)
						block = maxBlock;

					double oldBlock = block;
					double b = block;
					// Physical damage is absorbed first and any leftover block absorbs magical
					// damage. Example: with a block of 25, physical 10 and magical 20, physical
					// drops to 0, the block falls to 15 and then to -5, and 5 magical damage
					// remains.
					block -= physicalDamage;

					// Subtract from the "block"
					physicalDamage -= b;

					if (physicalDamage < 0)
						physicalDamage = 0;

					if (block > 0)
					{
						b = block;

						block -= magicalDamage;

						magicalDamage -= b;

						if (magicalDamage < 0)
							magicalDamage = 0;
					}

					boolean successful = true;

					// A block used up by the hit counts as unsuccessful and costs the full capped
					// amount; otherwise only the absorbed part is taken. In the example above
					// mBlock falls from 40 to 15.
					if (block <= 0)
					{
						shield.mBlock -= oldBlock;
						successful = false;
					}
					else
						shield.mBlock -= (oldBlock - block);

					boolean broke = false;

					// Block effects
					Location effectLoc = player.getLocation().add(0, 1.15, 0).add(playerDir);

					// A shield with block left only plays the block effects; one that has run out
					// breaks, which puts the shield item on a 300-tick cooldown and stops
					// blocking.
					if (shield.mBlock > 0)
					{
						target.getWorld().playSound(effectLoc, Sound.ITEM_SHIELD_BLOCK, 1.0f, 1.2f);
						target.getWorld().playSound(effectLoc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.0f, 1.2f);
						ParticleEffect.CRIT.display(target, 0.225f, 0.225f, 0.225f, 0.65f, 35, effectLoc, 40);
					}
					else
					{
						target.getWorld().playSound(effectLoc, Sound.ITEM_SHIELD_BLOCK, 1.0f, 0.7f);
						target.getWorld().playSound(effectLoc, Sound.ITEM_SHIELD_BREAK, 1.0f, 0.7f);
						target.getWorld().playSound(effectLoc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.0f, 1.0f);
						ParticleEffect.CRIT.display(target, 0.225f, 0.225f, 0.225f, 0.80f, 70, effectLoc, 40);
						ParticleEffect.ITEM_CRACK.display(target, new ParticleEffect.ItemData(Material.IRON_INGOT, (byte) 0), 0.25f, 0.25f, 0.25f, 0.2f, 15, effectLoc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(target, 0.25f, 0.25f, 0.25f, 0.165f, 15, effectLoc, 40);
						player.setCooldown(Material.SHIELD, 300);
						shield.mBlocking = false;
						broke = true;
					}

					ShieldBlockEvent event = new ShieldBlockEvent(target, mEntity, successful, broke);
					Bukkit.getPluginManager().callEvent(event);
				}
			}
		}

		// Penetration and threat multiplier get the attacker's percentage stats added, and
		// listeners may change the damage amounts, which are read back after the event.
		AbilityDamageEvent event = new AbilityDamageEvent(mEntity, target, weapon, physicalDamage, magicalDamage, penetration + getStat(Stat.DEFENSE_PENETRATION) * 0.01, melee, crit, threatMultiplier + getStat(Stat.THREAT_GENERATION) * 0.01);
		Bukkit.getPluginManager().callEvent(event);

		if (event.isCancelled())
			return;

		physicalDamage = event.getPhysicalDamage();
		magicalDamage = event.getMagicalDamage();

		// Knockback
		double knockbackMod = mKnockbackModifier;

		// Get PlayerData's knockback modifier
		if (this instanceof PlayerData)
		{
			PlayerData data = (PlayerData) this;
			// Players use their own knockback value in place of mKnockbackModifier.
			knockbackMod = data.getKnockback();
		}

		knockbackMod += getStat(Stat.KNOCKBACK) * 0.01;
		// Example: a base of 1, KNOCKBACK 20 and a bonus of 50 give 1.2 times 1.5 = 1.8, and a
		// player target multiplies that again by 1.5 to 2.7.
		knockbackMod *= 1 + knockbackBonus * 0.01;

		EntityData eData = mPlugin.mEntityManager.getEntityData(target);

		if (target instanceof Player)
			knockbackMod *= 1.5;
		else if (eData != null && eData.mRPGMob != null)
			knockbackMod *= (1 - eData.mRPGMob.mNPCKnockbackResistance);

		double physicalRes = 0;
		double magicalRes = 0;

		if (eData != null)
		{
			// Reduction scales the victim's defense plus armor (or resistance) by the part not
			// penetrated, and passes the attacker's level.
			physicalRes = Utils.getDamageReduction((eData.mDefense + eData.mArmor) * (1 - event.getPenetration()), mLevel);
			magicalRes = Utils.getDamageReduction((eData.mDefense + eData.mResistance) * (1 - event.getPenetration()), mLevel);
		}

		// Reduce the damage by armor and resistance
		// This is clamped to 1
		double pDamageReduced = 0;
		double mDamageReduced = 0;

		// Any part that deals damage after reduction does at least 1, so a heavily armored target
		// still takes 1 per damage type.
		if (physicalDamage > 0)
		{
			pDamageReduced = physicalDamage * (1 - physicalRes);

			if (pDamageReduced < 1)
				pDamageReduced = 1;
		}

		if (magicalDamage > 0)
		{
			mDamageReduced = magicalDamage * (1 - magicalRes);

			if (mDamageReduced < 1)
				mDamageReduced = 1;
		}

		if (target instanceof Player && mEntity instanceof Player)
		{
			// Player-versus-player hits are cut by a quarter after the minimum of 1 is applied, so
			// each part can end at 0.75.
			mDamageReduced *= 0.75;
			pDamageReduced *= 0.75;
		}

		double damage = mDamageReduced + pDamageReduced;

		// Handle threat
		if (target.hasMetadata("MobRPGBossMetakey"))
		{
			RPGMobBoss boss = (RPGMobBoss) target.getMetadata("MobRPGBossMetakey").get(0).value();
			// Boss threat equals the reduced total times the event's threat multiplier.
			boss.addThreat(mEntity, damage * event.getThreatMultiplier());
		}

		// Set the victim's killer
		if (eData != null)
			eData.mKillerData = this;

		// Damage the entity
		NMSUtils.unblockableEntityDamageEntity(target, damage, mEntity);

		// Reset the victim's killer
		if (eData != null)
			eData.mKillerData = null;

		// Death by this hit fires AbilityDeathEvent with the attacker and weapon.
		if (target.isDead() || !target.isValid())
		{
			// Handle on death to run events
			AbilityDeathEvent deathEvent = new AbilityDeathEvent(mEntity, target, weapon);
			Bukkit.getPluginManager().callEvent(deathEvent);
		}
		else if (target instanceof Player)
		{
			Player player = (Player) target;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			data.updateNameTag();

			// A surviving player who has a body still gets a death event fired.
			if (data.mBody != null)
			{
				// The player has a body - run a death event
				AbilityDeathEvent deathEvent = new AbilityDeathEvent(mEntity, player, weapon);
				Bukkit.getPluginManager().callEvent(deathEvent);
			}
		}

		// Keeps the vanilla hurt-immunity window at one tick so later hits are not swallowed.
		target.setNoDamageTicks(1);

		if (target instanceof Player)
		{
			Player player = (Player) target;
			Party party = mPlugin.mPartyManager.getParty(player);

			if (party != null)
				party.updateBoards(mPlugin);
		}

		// Do knockback if this is a melee attack
		if (melee && knockbackMod > 0)
			Utils.KnockAway(mEntity.getLocation(), target, (float) (0.4 * knockbackMod), (float) (0.1 * knockbackMod), VelocityChangeType.MELEE);

		Location loc = target.getLocation().add(0, 2.6, 0);
		// The damage number spawns at a random offset around 2.6 blocks above the target so
		// numbers from several hits do not stack exactly.
		loc.add(RANDOM.nextDouble(-1.5, 1.5), RANDOM.nextDouble(-1, 0.5), RANDOM.nextDouble(-1.5, 1.5));

		// Effectively final copies are needed because the values are captured by the spawn lambda.
		double finalPDamageReduced = pDamageReduced;
		double finalMDamageReduced = mDamageReduced;
		String damages = "";
		String critFormat = crit ? "" + ChatColor.BOLD : "";

		if (finalPDamageReduced > 0)
			damages += Utils.getColor("#db4918") + critFormat + "-" + (int) finalPDamageReduced + " ";

		if (finalMDamageReduced > 0)
			damages += Utils.getColor("#c060f0") + critFormat + "-" + (int) finalMDamageReduced + " ";

		String finalDamages = damages;
		// No stand is spawned when both parts are zero, for example when an event listener zeroed
		// the damage.
		if (!finalDamages.isEmpty())
		{
			// An invisible, gravity-free marker stand carries the coloured damage text, physical
			// first and then magical, bold on a crit.
			ArmorStand stand = (ArmorStand) loc.getWorld().spawn(loc, ArmorStand.class, entity ->
			{
				entity.setVisible(false);
				entity.setMarker(true);
				entity.setInvulnerable(true);
				entity.setGravity(false);
				entity.setRemoveWhenFarAway(true);
				entity.addScoreboardTag("RemoveOnEnableTag");
				entity.setCustomName(finalDamages);
				entity.setCustomNameVisible(true);
			});

			new BukkitRunnable()
			{
				@Override
				public void run()
				{
					stand.remove();
				}
			}.runTaskLater(Core.getInstance(), 20);
		}

		if (crit)
		{
			Location l = target.getLocation().add(0, target.getHeight() / 2, 0);
			ParticleEffect.CRIT.display(target, 0, 0, 0, 0.75f, 20, l, 40);
			l.getWorld().playSound(l, Sound.ENTITY_ENDER_DRAGON_HURT, 0.75f, 0.85f);
		}
	}

	/**
	 * Deals damage with no attacker. Unlike the instance overload, reduction uses the victim's own
	 * level, there is no shield, event, knockback or threat, and the indicator always spawns.
	 */
	public static void unspecificDamage(Core plugin, LivingEntity e, double physicalDamage, double magicalDamage, boolean crit, boolean melee, double penetration)
	{
		EntityData eData = plugin.mEntityManager.getEntityData(e);

		double physicalRes = 0;
		double magicalRes = 0;

		if (eData != null)
		{
			// A victim with no entity data takes the damage unreduced.
			physicalRes = Utils.getDamageReduction((eData.mDefense + eData.mArmor) * (1 - penetration), eData.mLevel);
			magicalRes = Utils.getDamageReduction((eData.mDefense + eData.mResistance) * (1 - penetration), eData.mLevel);
		}

		// Reduce the damage by armor and resistance
		// This is clamped to 1
		double pDamageReduced = 0;
		double mDamageReduced = 0;

		if (physicalDamage > 0)
		{
			pDamageReduced = physicalDamage * (1 - physicalRes);

			if (pDamageReduced < 1)
				pDamageReduced = 1;
		}

		if (magicalDamage > 0)
		{
			mDamageReduced = magicalDamage * (1 - magicalRes);

			if (mDamageReduced < 1)
				mDamageReduced = 1;
		}

		double damage = mDamageReduced + pDamageReduced;

		// Damage the entity
		NMSUtils.unblockableEntityDamageEntity(e, damage, null);

		if (e.isDead() || !e.isValid())
		{
			// Handle on death to run events
			AbilityDeathEvent deathEvent = new AbilityDeathEvent(null, e, null);
			Bukkit.getPluginManager().callEvent(deathEvent);
		}
		else if (e instanceof Player)
		{
			Player player = (Player) e;
			PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
			data.updateNameTag();

			if (data.mBody != null)
			{
				// The player has a body - run a death event
				AbilityDeathEvent deathEvent = new AbilityDeathEvent(null, player, null);
				Bukkit.getPluginManager().callEvent(deathEvent);
			}
		}

		e.setNoDamageTicks(1);

		if (e instanceof Player)
		{
			Player player = (Player) e;
			Party party = plugin.mPartyManager.getParty(player);

			if (party != null)
				party.updateBoards(plugin);
		}

		Location loc = e.getLocation().add(0, 2.6, 0);
		loc.add(RANDOM.nextDouble(-1.5, 1.5), RANDOM.nextDouble(-1, 0.5), RANDOM.nextDouble(-1.5, 1.5));

		double finalPDamageReduced = pDamageReduced;
		double finalMDamageReduced = mDamageReduced;
		ArmorStand stand = (ArmorStand) loc.getWorld().spawn(loc, ArmorStand.class, entity ->
		{
			entity.setVisible(false);
			entity.setMarker(true);
			entity.setInvulnerable(true);
			entity.setGravity(false);
			entity.setRemoveWhenFarAway(true);
			entity.addScoreboardTag("RemoveOnEnableTag");
			String damages = "";
			String critFormat = crit ? "" + ChatColor.BOLD : "";

			if (finalPDamageReduced > 0)
				damages += Utils.getColor("#db4918") + critFormat + "-" + (int) finalPDamageReduced + " ";

			if (finalMDamageReduced > 0)
				damages += Utils.getColor("#c060f0") + critFormat + "-" + (int) finalMDamageReduced + " ";

			// If there is no damage to display, show that no damage was dealt
			if (damages.isEmpty())
				damages = ChatColor.RED + "No Damage!";

			entity.setCustomName(damages);
			entity.setCustomNameVisible(true);
		});

		if (crit)
		{
			Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
			ParticleEffect.CRIT.display(e, 0, 0, 0, 0.75f, 20, l, 40);
			l.getWorld().playSound(l, Sound.ENTITY_ENDER_DRAGON_HURT, 0.75f, 0.85f);
		}

		new BukkitRunnable()
		{
			@Override
			public void run()
			{
				stand.remove();
			}
		}.runTaskLater(Core.getInstance(), 20);
	}

	public int getLevel() { return mLevel; }
	public void setLevel(int mLevel) { this.mLevel = mLevel; }

	public int getAttackSpeedTime(int baseTime)
	{
		// Reduce the attack time by 1% per attack speed
		double attackSeconds =  (baseTime / 20.0);
		// Each point of ATTACK_SPEED shortens the attack time by 1%, truncated to whole ticks.
		// Example: a base of 20 ticks with 25 attack speed gives 15 ticks.
		return (int) (attackSeconds * (1 - getStat(Stat.ATTACK_SPEED) * 0.01) * 20);
	}

	/*
	 * Getters
	 */
	public Set<RPGMobBoss> getMobsThreatened()
	{
		return mThreatMobs;
	}

	/*
	 * Setters
	 */
	public void addThreatenedMob(RPGMobBoss boss)
	{
		// The enter-combat event fires only when the first boss is added; adding more bosses, or
		// the same boss again, fires nothing.
		if (mThreatMobs.isEmpty())
		{
			EntityEnterCombatEvent event = new EntityEnterCombatEvent(mEntity, boss.getBoss());
			Bukkit.getPluginManager().callEvent(event);
		}

		mThreatMobs.add(boss);
	}

	public void removeThreatenedMob(RPGMobBoss boss)
	{
		mThreatMobs.remove(boss);

		// The leave-combat event fires once no threatening boss remains.
		if (mThreatMobs.isEmpty())
		{
			EntityLeaveCombatEvent event = new EntityLeaveCombatEvent(mEntity, boss.getBoss());
			Bukkit.getPluginManager().callEvent(event);
		}
	}

	public boolean isInCombat()
	{
		return mThreatMobs.size() > 0;
	}

	public void calculateStats()
	{
		mStats.clear();

		// A stunned entity starts with -100 multiplicative speed, which makes the speed factor
		// zero unless extra bonuses offset it. Example: an extra 20 gives -80 and a factor of 0.2.
		if (mPlugin.mStatusManager.isStunned(mEntity))
			mStats.put(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, getStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE) - 100.0);

		// Extra bonuses are added on top of whatever the stun step already set.
		for (Stat stat : mExtraStats.keySet())
			mStats.put(stat, getStat(stat) + mExtraStats.get(stat));

		// Each defense is the mob's base value plus the raw stat, scaled by the percentage stat
		// and truncated. Example: base 10, raw 5 and DEFENSE 20 give 18.
		mDefense = (int) ((mRPGMob.mDefense + getStat(Stat.DEFENSE_RAW)) * (1 + getStat(Stat.DEFENSE) * 0.01));
		mArmor = (int) ((mRPGMob.mArmor + getStat(Stat.ARMOR_RAW)) * (1 + getStat(Stat.ARMOR) * 0.01));
		mResistance = (int) ((mRPGMob.mResistance + getStat(Stat.RESISTANCE_RAW)) * (1 + getStat(Stat.RESISTANCE) * 0.01));

		double walkSpeed = getStat(Stat.MOVEMENT_SPEED) / 100.0;
		double multiplicativeSpeed = getStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE) / 100.0;

		// Flat and multiplicative speed percentages multiply the base. Example: mSpeed 0.1 with
		// MOVEMENT_SPEED 30 and no multiplicative bonus gives 0.13.
		mEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(mSpeed * (1 + walkSpeed) * (1 + multiplicativeSpeed));
	}
}
