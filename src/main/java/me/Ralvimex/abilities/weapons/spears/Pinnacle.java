/*
 * Passive spear ability that counts chained melee spear hits and boosts the fourth.
 * onPlayerAbilityDamage counts a qualifying hit, resets a shared idle timer and starts a single
 * repeating BukkitRunnable if none is running. The runnable ends the chain after 20 ticks without
 * a hit, or once the fourth hit has been handled. The handler and the runnable share mHits, mTimer
 * and mRunnable, and only the runnable resets them.
 */
package me.Ralvimex.abilities.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Pinnacle extends Ability{
	
	/**
	 * Qualifying hits in the current chain; set back to 0 only by the runnable.
	 */
	private int mHits = 0;
	/**
	 * Ticks since the last qualifying hit; the handler zeroes it and the runnable counts it up.
	 */
	private int mTimer = 0;
	/**
	 * Running chain watcher, or null when no chain is active; the null check keeps one watcher at
	 * a time.
	 */
	private BukkitRunnable mRunnable = null;
	private static final String PINNACLE_METAKEY = "PinnacleMetakey";
	
	public Pinnacle(Core plugin, Player player){
		super(plugin, player);
		mId = "Pinnacle";
		mName = "Pinnacle";
		mShortName = "PIN";
		mWeapon = WeaponType.SPEAR;
		mCooldown = 100;
		mDescription = "Chaining 4 basic attacks in a row within 1 second of each other will cause the last basic attack to deal 20% more damage.";
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event){
		if(event.isMelee() && MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, PINNACLE_METAKEY) && event.getWeapon().mWeapon == WeaponType.SPEAR){
			mHits += 1;
			// Zeroing the timer on every hit is what lets a chain continue: each hit grants
			// another 20 ticks.
			mTimer = 0;
			if(mRunnable == null){
				mRunnable = new BukkitRunnable(){

					@Override
					public void run(){
						mTimer += 1;
						// From the third hit on, a small particle aura is shown each tick; at four
						// hits the chain is cleared one tick after the boosted hit was handled.
						if(mHits >= 3){
							Location loc = mPlayer.getLocation().add(0, 1, 0);
							ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1, 2, loc, 40);
							ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.065f, 1, loc, 40);
							if(mHits >= 4){
								this.cancel();
								mHits = 0;
								mRunnable = null;
							}
						}
						// Example: hits 19 ticks apart keep the chain going, while a 20-tick gap
						// cancels it and the next hit starts again from 1.
						if(mTimer >= 20){
							this.cancel();
							mHits = 0;
							mRunnable = null;
						}
					}
					
				};
				mRunnable.runTaskTimer(mPlugin, 0, 1);
			}
			if(mHits == 3){
				Location loc = mPlayer.getLocation().add(0, 1, 0);
				mPlayer.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.25f, 1.15f);
				mPlayer.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.35f);
				mPlayer.getWorld().playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.15f);
				ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1, 50, loc, 40);
				ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.1f, 20, loc, 40);
			}
			// Fourth hit: only the first multiplier gets +0.2 (1.0 becomes 1.2), and the second is
			// carried over unchanged.
			if(mHits >= 4){
				PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
				double[] oldMults = event.getMultipliers();
				double[] mults = new double[]{oldMults[0] + 0.2, oldMults[1]};
				event.setMultipliers(mults);
				Location loc = event.getDamagee().getLocation().add(0, 1, 0);
				ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0, 0, 0, 0.25f, 85, loc, 40);
				ParticleEffect.FIREWORKS_SPARK.display(mPlayer, 0, 0, 0, 0.225f, 50, loc, 40);
				ParticleEffect.CLOUD.display(mPlayer, 0, 0, 0, 0.175f, 25, loc, 40);
				ParticleEffect.EXPLOSION_LARGE.display(mPlayer, 0, 0, 0, 0, 1, loc, 40);
				loc.getWorld().playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 1.25f);
				loc.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.85f);
				loc.getWorld().playSound(loc, Sound.BLOCK_ANVIL_PLACE, 1.5f, 1.5f);
				loc.getWorld().playSound(loc, Sound.ENTITY_BLAZE_DEATH, 1.5f, 1.75f);
				// The cooldown starts on the boosted hit.
				putOnCooldown();
				if(mUpgradeLevel >= 1){
					data.updateMana(5);
					// Upgrade 1 also restores 5 mana and damages damageable entities in a 3 x 6 x
					// 3 box around the struck target with the same raised multipliers; upgrade 3
					// raises the fifth argument from 0.02 to 0.10.
					for(Entity e : event.getDamagee().getNearbyEntities(1.5, 3, 1.5)){
						if(Utils.canBeDamaged(mPlayer, e)){
							LivingEntity le = (LivingEntity) e;
							data.abilityDamage(data.getMainWeapon(), new double[]{oldMults[0] + 0.2, oldMults[1]}, le, 2, 0.02 + (mUpgradeLevel >= 3 ? 0.08 : 0), true);
						}
					}
					if(mUpgradeLevel >= 2){
						// The crit changes are set on this event only, so they affect just the
						// fourth hit.
						event.setCritChance(event.getCritChance() + 0.03);
						if(mUpgradeLevel >= 3){
							event.setCritMult(event.getCritMult() + 0.3);
						}
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public AbilityUpgrade getUpgrades(){
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Cause your next basic attack to explode on hit,"
				+ " dealing damage to enemies in a 1.5 block radius and restoring 5 mana.", 2);
		upgrades.addUpgrade("Increase the critical hit rate of your next basic attack by 3%.", 1);
		upgrades.addUpgrade("Increase the critical damage of your next basic attack by 30%.", 1);
		return upgrades;
	}
	
}
