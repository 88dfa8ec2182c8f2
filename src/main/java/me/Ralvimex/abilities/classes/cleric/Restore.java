/*
 * Casts a cleric heal on an ally, or on the caster when none is found. The target is picked by
 * stepping a ray out from the caster's eyes. restore() applies an instant heal and then a
 * RESTORE_HEALING status that heals over time. The status is refreshed if the target already has
 * one, and its strength is only ever raised, never lowered.
 */
package me.Ralvimex.abilities.classes.cleric;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.HealType;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Restore extends Ability {
	
	
	/**
	 * Sets the fixed ability data: 8 mana, a cooldown of 80 and a castable cleric spell.
	 */
	public Restore(Core plugin, Player player) {
		super(plugin, player);
		mId = "Restore";
		mName = "Restore";
		mShortName = "Rste";
		mClass = ClassType.CLERIC;
		mManaCost = 8;
		mCooldown = 80;
		mCastable = true;
		mDescription = "Target an ally and instantly heal them for 35% magic damage," +
				" and then heal them for 150% magic damage over 10 seconds." +
				" Not targeting a player will instead target yourself." +
				" Using this on a person already under this effect will refresh it." +
				" The stronger Restore takes priority.";
		mNote = "Using a Sword will give Heal a range of 10.";
	}
	
	/**
	 * Works out two amounts from the same weapon and stats. Both use only the second multiplier
	 * and read only resultingMagicalDamage. The first amount (0.35) is healed at once. The second
	 * (1.5) becomes the level of the heal-over-time status.
	 */
	private void restore(PlayerData data, RPGWeapon weapon, Player target) {
		World world = target.getWorld();
		
		DamageInfo healInfo = new DamageInfo();
		healInfo.weapon = weapon;
		healInfo.multipliers = new double[] {0, 0.35};
		// Ability damage and healing done are summed into one bonus, and healing power is passed
		// separately, so all three stats scale both amounts.
		healInfo.extraStats = data.getStat(Stat.ABILITY_DAMAGE) + data.getStat(Stat.HEALING_DONE);
		healInfo.extraPower = data.getStat(Stat.HEALING_POWER);
		data.generateDamage(healInfo);
		Utils.healEntity(target, mPlayer, healInfo.resultingMagicalDamage, HealType.SPELL, true);
		
		Player player = data.mPlayer;
		
		DamageInfo restoreInfo = new DamageInfo();
		restoreInfo.weapon = weapon;
		restoreInfo.multipliers = new double[] {0, 1.5};
		restoreInfo.extraStats = data.getStat(Stat.ABILITY_DAMAGE) + data.getStat(Stat.HEALING_DONE);
		restoreInfo.extraPower = data.getStat(Stat.HEALING_POWER);
		data.generateDamage(restoreInfo);
		// This value becomes the status level, which the status presumably spreads over its
		// duration rather than healing at once.
		int heal = restoreInfo.resultingMagicalDamage;
		// The status is added through the target's own PlayerData, not the caster's, so it lives
		// on the ally being healed.
		PlayerData pData = mPlugin.mPlayerManager.getPlayerData(target.getUniqueId());
		
		TemporaryStatus status = mPlugin.mStatusManager.getStatus(target, TemporaryStatuses.RESTORE_HEALING);
		
		// A second cast on a target who already has the effect resets the timer to 200 and keeps
		// the larger level. For example, an existing level of 120 and a new heal of 90 leaves 120
		// with a fresh timer.
		if (status != null) {
			status.mTime = 200;
			if (heal > status.mLevel) status.mLevel = heal;
		} else {
			// A new status needs its level, time, entity and applier set before run() starts it
			// ticking.
			status = pData.addTemporaryStatus(TemporaryStatuses.RESTORE_HEALING);
			status.mLevel = heal;
			status.mTime = 200;
			status.mEntity = target;
			status.mApplier = mPlayer;
			status.run();
		}
		
		/* SOUNDS */
		world.playSound(target.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1.5f);
		world.playSound(target.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 0.75f, 2f);
		world.playSound(target.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 0.75f, 2f);
		world.playSound(target.getLocation(), Sound.ENTITY_BLAZE_HURT, 0.75f, 1.4f);
		
		/* PARTICLES */
		Location loc = target.getLocation().add(0, 1, 0);
		ParticleEffect.END_ROD.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 15, loc, 40);
		ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1, 40, loc, 40);
		ParticleEffect.VILLAGER_HAPPY.display(player, 0.4f, 0.4f, 0.4f, 1, 40, loc, 40);
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		
		Location loc = player.getEyeLocation();
		Vector dir = loc.getDirection().multiply(0.5d);
		
		// Sword gives 10; other weapons get 1.5 times their attack range. Each step moves half a
		// block and the loop runs two steps per block of range, so a Sword reaches 10 blocks out.
		double range = weapon.mWeapon == WeaponType.SWORD ? 10 : weapon.mAttackRange * 1.5d;
		
		// The first usable player found ends the search, so the nearest ally along the ray wins.
		Player target = null;
		boolean cancel = false;
		List<Location> points = new ArrayList<>();
		
		// Each half-block step is saved in points so the beam can be drawn up to the target
		// afterwards.
		for (int i = 0; i < range * 2; i++) {
			loc.add(dir);
			points.add(loc.clone());
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 1, 1, 1)) {
				// The caster is skipped. So is any entity that Utils.canBeDamaged reports as
				// damageable by the caster, which leaves only non-hostile players as targets.
				if (player.getUniqueId().equals(e.getUniqueId())) continue;
				if (Utils.canBeDamaged(player, e)) continue;
				if (e instanceof Player) {
					Player p = (Player) e;
					if (p.getGameMode() == GameMode.SPECTATOR) continue;
					target = p;
					cancel = true;
					break;
				}
			}
			if (cancel) break;
			// A solid block stops the ray one step back, before the block.
			if (loc.getBlock().getType().isSolid()) {
				loc.subtract(dir);
				break;
			}
		}
		
		// The beam particles are drawn only when an ally was hit. On a miss the heal silently
		// falls back to the caster.
		if (target != null) {
			for (Location l : points) {
				ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.1f), 0.1f, 0.1f, 0.1f, 1, 1, l, player);
				ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.1f), 0.1f, 0.1f, 0.1f, 1, 1, l, 40);
			}
			restore(data, weapon, target);
		} else {
			restore(data, weapon, player);
		}
		
		// The cooldown starts whether the heal went to an ally or to the caster. The null return
		// means the cast always goes ahead.
		putOnCooldown();
		return null;
	}

}
