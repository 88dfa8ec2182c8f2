/*
 * Implements a channelled catalyst ability. cast() puts the ability on cooldown, shows a boss-bar
 * charge to the caster and starts a per-tick channel task held in mRunnable. When the ChargeBar
 * reports completion, the task stops itself without a refund and calls castWave. castWave sends a
 * horizontal line of points forward each tick, damaging and knocking up each entity it touches. If
 * the channel is cancelled first, the overridden cancel refunds mana, a charge and the cooldown.
 * That happens when the player goes offline, when data.mBody is set, or through the onAbilityCast
 * and onItemHeld hooks.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Rise extends Ability {
	
	/**
	 * Pending channel task from cast(). It is non-null only while charging and is reset to null
	 * both when the channel completes and when it is interrupted.
	 */
	BukkitRunnable mRunnable = null;

	public Rise(Core plugin, Player player) {
		super(plugin, player);
		mId = "Rise";
		mName = "Rise";
		mShortName = "RISE";
		mCooldown = 180;
		mWeapon = WeaponType.CATALYST;
		mCastable = true;
		mManaCost = 6;
		mDescription = "Channels an ability for 1 second, then casts out a wave of mana in your direction, dealing 100% magic damage to enemies and knocking them up a distance.";
	}
	
	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// Cancelling a pending channel goes through the overridden cancel in cast(), which refunds
		// mana, restores a charge and clears the cooldown.
		if (mRunnable != null)
			mRunnable.cancel();
		return true;
	}
	
	@Override
	public boolean onItemHeld(PlayerItemHeldEvent event) {
		// Switching the held item interrupts the channel in the same way, with the same full
		// refund.
		if (mRunnable != null)
			mRunnable.cancel();
		return true;
	}
	
	void castWave(Player player, PlayerData data, RPGWeapon weapon) {
		
		Location loc = player.getLocation();
		World world = loc.getWorld();
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 0.85f);
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.5f, 1.25f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.5f, 0.9f);
		
		// Eight points (i = -2, -1.5, ..., 1.5) along the diagonal (i, 0, i), rotated by yaw plus
		// 135 degrees so the line turns with the player's facing, and raised 0.1 above the feet.
		List<Location> locs = new ArrayList<>();
		for (double i = -2; i < 2; i += 0.5) {
			Vector point = new Vector(i, 0, i);
			point = VectorUtils.rotateYAxis(point, loc.getYaw() + 135);
			locs.add(loc.clone().add(point).add(0, 0.1, 0));
		}
		
		float magnitude = mUpgradeLevel >= 1 ? 0.9f : 0.7f;
		double speed = mUpgradeLevel >= 3 ? 0.925 : 0.8;
		
		new BukkitRunnable() {
			
			// Per-tick step is the horizontal facing scaled to speed, for example 0.8 blocks per
			// tick, or 0.925 from upgrade level 3.
			Vector dir = loc.getDirection().setY(0).normalize().multiply(speed);
			Set<LivingEntity> hits = new HashSet<>();
			int t = 0;

			@Override
			public void run() {
				
				t++;
				
				for (Location loc : locs) {
					
					loc.add(dir);
					
					ParticleEffect.CRIT_MAGIC.display(player, 0.15f, 0.1f, 0.15f, 0.45f, 3, loc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.15f, 0.1f, 0.15f, 0.03f, 1, loc, 40);
					Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.6, 0.3, loc, 3);
					Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.6, 0.3, loc, 3);
					ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.3f, 0.3f, 0.3f, 1, 7, loc, 40);
					ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.3f, 0.3f, 0.3f, 1, 7, loc, 40);
					
				}
				
				// The hit box spans the first and last points and is stretched 1.25 blocks up and
				// down. It is then shifted one step ahead of the points drawn this tick.
				BoundingBox box = BoundingBox.of(locs.get(0), locs.get(locs.size() - 1)).expand(0, 1.25, 0);
				box.shift(dir);
				// Only this center's world is used, for the entity query below.
				Location l = box.getCenter().toLocation(loc.getWorld());
				for (Entity entity : l.getWorld().getNearbyEntities(box)) {
					if (Utils.canBeDamaged(player, entity)) {
						LivingEntity le = (LivingEntity) entity;
						// Each entity is only hit once per wave
						if (hits.add(le)) {
							// Here loc is the player's position when castWave began, not a wave
							// point, so knock-back is directed away from the cast spot. The
							// magnitude is 0.7, or 0.9 from upgrade level 1.
							Utils.KnockAway(loc, le, 0, magnitude);
							data.abilityMagicalDamage(weapon, 1, le);
							EntityData eData = mPlugin.mEntityManager.getEntityData(le);
							// Level 2 applies RISE_DAMAGE with mTime 100. Entities without
							// EntityData are damaged but get no status.
							if (mUpgradeLevel >= 2 && eData != null) {
								TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.RISE_DAMAGE);
								status.mEntity = le;
								status.mApplier = player;
								status.mTime = 100;
								status.run();
							}
						}
					}
				}
				
				// Lifetime scales with weapon range. With mAttackRange 8 the task stops on tick 6,
				// after the points have moved 6 × 0.8 = 4.8 blocks.
				if (t >= weapon.mAttackRange * 0.75) {
					cancel();
				}
				
			}
			
		}.runTaskTimer(mPlugin, 0, 1);
		
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		
		World world = player.getWorld();
		world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.15f);
		world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.1f);
		
		// The bar is added only for the caster; ChargeBar fills it over a charge time that
		// Utils.getScaledChargeTime derives from 20 and the weapon.
		BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10);
		chargeBar.setVisible(true);
		chargeBar.setProgress(0D);
		chargeBar.addPlayer(player);
		Ability ability = this;
		ChargeBar bar  = new ChargeBar(Utils.getScaledChargeTime(weapon, 20), chargeBar);
	
		mRunnable = new BukkitRunnable() {
			// Interrupted channel: refund mana, charge and cooldown
			@Override
			public void cancel() {
				super.cancel();
				data.updateMana(mManaCost);
				Location loc = player.getLocation().add(0, 1, 0);
				loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.75f);
				loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0);
				ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.06f, 30, loc, 40);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
				bar.reset();
				mCharges++;
				mPlugin.mCooldowns.removeCooldown(player, ability);
				// Clearing the field lets the hooks treat the ability as idle again, so a later
				// cancel call cannot refund twice.
				mRunnable = null;
			}
			
			@Override
			public void run() {
				
				// Aborts with a refund if data.mBody is set or the player logs off; the return
				// stops the rest of this tick's effects.
				if (data.mBody != null || !mPlayer.isOnline()) {
					cancel();
					return;
				}
				
				Location loc = player.getLocation();
				Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 3);
				Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 3);
				
				if (bar.nextTick()) {
					// super.cancel() calls BukkitRunnable's own cancel, skipping the refund
					// override, because the channel completed normally.
					super.cancel();
					bar.reset();
					mRunnable = null;
					castWave(player, data, weapon);
				}
			}
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		
		// The cooldown starts at channel start; an interrupted channel removes it again in cancel.
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		// Descriptions follow the level thresholds checked above: 1 raises knock-up magnitude, 2
		// adds the RISE_DAMAGE status, 3 increases wave speed.
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increases the knockup magnitude of Rise.", 1);
		upgrades.addUpgrade("Knocked up enemies take 20% more magic damage from the caster while they are in mid-air.", 2);
		upgrades.addUpgrade("Increase the speed at which the wave of mana travels outward at.", 1);
		return upgrades;
	}
	
}
