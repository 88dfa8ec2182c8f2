/*
 * Implements a charge-then-release sword skill. cast() applies a speed status and starts
 * mRunnable, a per-tick task that raises mDamage until the cap or until 100 ticks pass. While
 * mRunnable is non-null, onAbilityCast intercepts the next ability event: an auto attack is
 * cancelled and replaced by a frontal slash using the stored charge, and any other cast simply
 * ends the charge. At upgrade 2, onAbilityDamaged lowers incoming damage while charging. The
 * non-null mRunnable serves as the charging flag, and its overridden cancel() clears the status
 * and resets the shared state.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class FocusedSlash extends Ability {

	/**
	 * Charge level. It starts at 0.75 on cast and climbs 0.025 per tick, reaching the 2.25 cap
	 * after 60 ticks (3 s). It is the slash's damage multiplier, and reaching 2.25 counts
	 * as fully charged.
	 */
	private double mDamage = 0.5;
	/**
	 * Non-null while a charge is active; set by cast() and cleared by the task's own cancel() or
	 * by onAbilityCast.
	 */
	private BukkitRunnable mRunnable = null;
	
	public FocusedSlash(Core plugin, Player player) {
		super(plugin, player);

		mId = "Focused Slash";
		mName = "Focused Slash";
		mShortName = "FOC";
		mCooldown = 280;
		mWeapon = WeaponType.SWORD;
		mCastable = true;
		mManaCost = 9;
		mDescription = "Loses 60% of your total movement speed and begins to ready up a Focused Slash for 5 seconds. "
				+ "Your next basic attack within that timeframe will unleash a devastating slash, dealing 75% physical "
				+ "melee damage to enemies. The base damage increases by 50% every second for a maximum of 225% physical "
				+ "melee damage. Using another ability while charging up will cancel this.";
		
	}
	
	/**
	 * Scales both damage components by 0.8 only while charging and only from upgrade 2, so 50
	 * physical becomes 40; returns true in every case.
	 */
	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		
		if (mUpgradeLevel >= 2) {
			
			if (mRunnable != null) {
				
				event.setMagicalDamage(event.getMagicalDamage() * 0.8);
				event.setPhysicalDamage(event.getPhysicalDamage() * 0.8);
				
			}
			
		}
		
		return true;
		
	}
	
	/**
	 * Any ability event during a charge ends it; only an auto attack is cancelled and turned into
	 * the slash, while other casts go ahead and merely drop the charge.
	 */
	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		
		if (mRunnable != null) {
			
			if (event.isAutoAttack()) {
				
				// The triggering auto attack event is cancelled and the slash below is performed
				// in its place.
				event.setCancelled(true);
				Player player = mPlayer;
				PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
				RPGWeapon weapon = data.getMainWeapon();
				Location loc = player.getLocation().add(0, 1.15, 0);
				World world = loc.getWorld();
				
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40f);
				ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40f);
				
				world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.85f);
				world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.8f);
				world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1f, 1.15f);
				world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.25f);
				
				Vector dir = player.getEyeLocation().getDirection().normalize();
				boolean hit = false;
				// Read before mRunnable.cancel() below, which resets mDamage to 0.5; moving it
				// after would lose the charge. Deals 2.65 at upgrade 1 with full charge, otherwise
				// the current charge, capped at 2.25.
				double damage = ((mUpgradeLevel >= 1 && mDamage >= 2.25) ? 2.65 : Math.min(mDamage, 2.25));
				// Reach scales with the weapon: an attack range of 3 gives 4.5 horizontally, while
				// vertical reach stays 4.
				double range = weapon.mAttackRange + 1.5;
				
				for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {

					if (Utils.canBeDamaged(player, e)) {

						// Same frontal test as FallingSlash: a dot product above 0.2 keeps targets
						// within about 78 degrees of the look direction.
						Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

						// Only hit mobs roughly in front of the player
						if (dir.dot(toMobVector) > 0.2) {

							LivingEntity le = (LivingEntity) e;
							// The charge multiplier goes in as the first array entry, with 0 as
							// the second.
							data.abilityDamage(weapon, new double[] {damage, 0}, le, 2, 0.02, true);
							hit = true;
							
							Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
							ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 45, l, 40f);
							ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 25, l, 40f);
							ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.25f, 55, l, 40f);
							
						}

					}

				}
				
				if (hit) {
					
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 1.15f);
					world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.15f);
					world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 1.5f);
					world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.75f);
					
				}
				
				// d grows by 40 per run from 30, so bands start at 30, 70 and 110 before d reaches
				// 150; the three 60-degree bands overlap, and the radius loop stops below range,
				// so a range of 4.5 draws radii 1 to 4.
				new BukkitRunnable() {
					
					double d = 30;
					
					@Override
					public void run() {
						
						for (double r = 1; r < range; r += 0.5) {
							
							for (double degree = d; degree < d + 60; degree += 5) {
								
								double radian1 = Math.toRadians(degree);
								Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
								vec = VectorUtils.rotateZAxis(vec, 220);
								vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
								vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
								Location l = loc.clone().add(vec);
								ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.10f, 1, l, 40f);
								ParticleEffect.SPELL.display(player, 0, 0, 0, 0.00f, 1, l, 40f);
								
								// Soul-fire appears only in the outer 2 blocks, and sweep
								// particles only on the last half-block ring at angles that are
								// multiples of 10; with a range of 4.5 that means r from 2.5 up,
								// and r = 4 for sweeps.
								if (r >= range - 2) {
									
									ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.025f, 1, l, 40f);
									
									if (r >= range - 0.5 && degree % 10 == 0) {
										
										ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0.00f, 1, l, 40f);
										
									}
									
								}
								
							}
							
						}
						
						d += 40;
						
						if (d >= 150) {
							
							cancel();
							
						}
						
					}
					
				}.runTaskTimer(mPlugin, 0, 1);
				
			}

			// Runs for every ability event during a charge, so casting another ability also ends
			// the charge and its speed status.
			mRunnable.cancel();
			mRunnable = null;
			
		}
		
		return true;
		
	}

	/**
	 * mDamage is reset to the 0.75 starting charge before the task starts, and the cooldown begins
	 * at cast time rather than on release.
	 */
	@Override
	public String cast() {
		
		mDamage = 0.75;
		Player player = mPlayer;
		World world = player.getWorld();
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		// The status lasts the same 100 ticks as the charge window; the task's cancel() ends it
		// early if the charge ends sooner.
		TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.FOCUSED_STRIKE_SPEED);
		status.mTime = 5 * 20;
		status.mEntity = player;
		status.run();
		
		mRunnable = new BukkitRunnable() {
			
			int t = 0;
			
			// Overriding cancel() makes every way of ending the charge, the timeout here or
			// onAbilityCast, also end the status and reset the state shared with the outer class.
			public void cancel() {
				
				super.cancel();
				status.cancel();
				mDamage = 0.5;
				mRunnable = null;
				
			}
			
			@Override
			public void run() {
				
				t++;
				
				// t is incremented first, so the first run counts as tick 1 and the charge times
				// out on the 100th run.
				if (t >= 5 * 20) {
					
					cancel();
					return;
					
				}

				// Once capped, later runs skip the increment, the per-second cue and the ready
				// cue, so the title shows only on the run where the cap is reached.
				if (mDamage >= 2.25) {
					
					return;
					
				}
				
				mDamage += 0.025;
				
				// Every 20 runs (t = 20, 40, 60) plays the charge cue; 20 × 0.025 = 0.5, the 50%
				// per second given in the description.
				if (t % 20 == 0) {
					
					world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.15f);
					ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1f, 30, player.getLocation().add(0, 1, 0), 40f);
					ParticleEffect.CRIT_MAGIC.display(player, 0.4f, 0.4f, 0.4f, 0.3f, 45, player.getLocation().add(0, 1, 0), 40f);
					
				}
				
				if (mDamage >= 2.25) {
					
					player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1f, 1.25f);
					player.sendTitle("", ChatColor.translateAlternateColorCodes('&', "&6[ &e&l ⚔ &6]"), 0, 30, 10);
					
				}
				
			}
			
		};
		
		// No delay and a period of 1, so the charge rises once per tick.
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		
		return null;
		
	}

	/**
	 * Display text only; the 2.65-versus-2.25 bonus and the 0.8 damage cut are applied in
	 * onAbilityCast and onAbilityDamaged.
	 */
	@Override
	public AbilityUpgrade getUpgrades() {

		AbilityUpgrade upgrades = new AbilityUpgrade(this);

		upgrades.addUpgrade("Focused Strike deals an additional 40% base physical damage if fully charged.", 1);
		upgrades.addUpgrade("Take 20% less damage while charging Focused Strike.", 2);
		upgrades.addUpgrade("While charging Focused Strike, you are immune to stuns.", 1);

		return upgrades;

	}

}
