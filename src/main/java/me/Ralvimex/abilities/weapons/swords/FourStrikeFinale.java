/*
 * Implements a sword ability with no cast of its own that counts damaging sword-ability hits and
 * arms an empowered melee strike. onPlayerAbilityDamage does both jobs. When mFinale is set and
 * the event is melee, it boosts that hit and splashes nearby enemies. For ability events, it
 * counts hits and restarts a window task (mRunnable) that clears the count if no new hit arrives
 * in time. The third counted hit starts the cooldown, sets mFinale and starts a 3-second particle
 * task that disarms it on timeout; onDamaged clears the count and the armed state whenever the
 * player is hit.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class FourStrikeFinale extends Ability {

	/**
	 * Window task; non-null while hits are being counted.
	 */
	private BukkitRunnable mRunnable = null;
	private TemporaryStatus mStatus = null;
	/**
	 * Ticks since the last counted hit, compared against the window length.
	 */
	private int mTimer = 0;
	/**
	 * Counted sword-ability hits in the current chain; three arm the finale.
	 */
	private int mHits = 0;
	/**
	 * True while the empowered melee strike is armed.
	 */
	private boolean mFinale = false;
	
	/**
	 * Key passed to MetadataUtils.checkOnceThisTick, which gates the counting branch.
	 */
	private static final String FOUR_STRIKE_METAKEY = "FourStrikeFinaleMetakey";
	
	public FourStrikeFinale(Core plugin, Player player) {
		super(plugin, player);

		mId = "4-Strike Finale";
		mName = "4-Strike Finale";
		mShortName = "4-SF";
		mWeapon = WeaponType.SWORD;
		mCooldown = 140;
		mDescription = "Damaging enemies using 3 Sword abilities within 1 second of each one will cause your next melee attack within 3 seconds to "
				+ "deal 150% physical melee damage to the next target hit and 110% physical melee damage to enemies within 3 blocks of them. Getting hit by any attack will reset the build-up.";
		
	}

	/**
	 * Taking damage drops the armed strike and the count; a running window task keeps ticking and
	 * ends itself once mTimer reaches its limit.
	 */
	@Override
	public boolean onDamaged(EntityDamageByEntityEvent event) {
		
		mFinale = false;
		mHits = 0;
		mTimer = 0;
		return true;
		
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		
		Ability ability = event.getAbility();
		
		// The first melee damage event while armed is empowered, whether or not an ability caused
		// it, and mFinale is cleared so it applies only once.
		if (mFinale && event.isMelee()) {
			
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
			RPGWeapon weapon = data.getMainWeapon();
			
			// Upgrade 1 restores 12 mana; upgrade 3 also adds 0.08 to this event's crit chance, so
			// 0.10 becomes 0.18, and a level of 3 always passes the outer level-1 check.
			if (mUpgradeLevel >= 1) {
				
				data.updateMana(12);
				
				if (mUpgradeLevel >= 3) {
					
					event.setCritChance(event.getCritChance() + 0.08);
					
				}
				
			}
			
			Location loc = event.getDamagee().getLocation().add(0, 1, 0);
			
			ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0, 0, 0, 0.25f, 85, loc, 40f);
			ParticleEffect.FIREWORKS_SPARK.display(mPlayer, 0, 0, 0, 0.225f, 50, loc, 40f);
			ParticleEffect.CLOUD.display(mPlayer, 0, 0, 0, 0.175f, 25, loc, 40f);
			ParticleEffect.EXPLOSION_LARGE.display(mPlayer, 0, 0, 0, 0, 1, loc, 40f);
			
			loc.getWorld().playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 1.25f);
			loc.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.85f);
			loc.getWorld().playSound(loc, Sound.BLOCK_ANVIL_PLACE, 1.5f, 1.5f);
			loc.getWorld().playSound(loc, Sound.ENTITY_BLAZE_DEATH, 1.5f, 1.75f);
			
			// Replaces the event's multipliers with 1.5 physical (1.8 from upgrade 2) and 0 as the
			// second entry.
			event.setMultipliers(new double[] {(mUpgradeLevel >= 2 ? 1.8 : 1.5), 0});
			mFinale = false;
			
			// The splash hits the 3-block box around the struck target at a fixed 1.1; that target
			// is not included, since getNearbyEntities excludes the entity it is called on, and
			// the fifth argument gets the same +0.08 at upgrade 3 that the main hit's crit chance
			// gets.
			for (Entity e : event.getDamagee().getNearbyEntities(3, 3, 3)) {
				
				if (Utils.canBeDamaged(mPlayer, e)) {
					
					LivingEntity le = (LivingEntity) e;
					data.abilityDamage(weapon, new double[] {1.1, 0}, le, 2, 0.02 + (mUpgradeLevel >= 3 ? 0.08 : 0), true);
					
				}
				
			}
			
		}
		
		// Counting only considers events that carry an ability and pass
		// MetadataUtils.checkOnceThisTick for this player and key.
		if (ability != null && MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, FOUR_STRIKE_METAKEY)) {

			// Cancelling any held status is deferred by one tick through a scheduled task.
			if (mStatus != null) {
				
				new BukkitRunnable() {
					
					public void run() {
						
						mStatus.cancel();
						mStatus = null;
						
					}
					
				}.runTaskLater(mPlugin, 1);
				
			}
			
			// Only sword abilities count, and nothing counts while this ability's own cooldown
			// runs, so a new chain can't begin until the previous finale's cooldown ends.
			if (!mPlugin.mCooldowns.isOnCooldown(mPlayer, mId) && ability.mWeapon == WeaponType.SWORD) {
				
				// Each counted hit zeroes mTimer, so a hit only needs to land within the window of
				// the previous hit, not of the first.
				mTimer = 0;
				mHits++;
				
				if (mRunnable == null) {
					
					// maxTime is fixed when the task is created: 20 ticks (1 s), or 13 ticks (0.65
					// s) at upgrade 2; on reaching it the task clears the count and nulls itself.
					mRunnable = new BukkitRunnable() {
						
						int maxTime = mUpgradeLevel >= 2 ? 13 : 20;
						
						@Override
						public void run() {
							
							mTimer++;
							
							if (mTimer >= maxTime) {
								
								cancel();
								mTimer = 0;
								mHits = 0;
								mRunnable = null;
								
							}
							
						}
						
					};
					
					mRunnable.runTaskTimer(mPlugin, 0, 1);
					
				}
				
				// On the third hit the cooldown starts, the window task (always non-null here, as
				// it is created above when missing) is cancelled and nulled so the next chain
				// starts fresh, and the finale is armed.
				if (mHits >= 3) {
					
					putOnCooldown();
					mTimer = 0;
					mHits = 0;
					mRunnable.cancel();
					mRunnable = null;
					mFinale = true;
					Location loc = mPlayer.getLocation().add(0, 1, 0);
					mPlayer.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.25f, 1.15f);
					mPlayer.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.35f);
					mPlayer.getWorld().playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.15f);
					ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1f, 50, loc, 40f);
					ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.1f, 20, loc, 40f);
					
					// Aura task for up to 60 runs (3 s): it stops early once mFinale is cleared by
					// the empowered hit or by onDamaged, and otherwise disarms the finale itself
					// on the 60th run.
					new BukkitRunnable() {
						
						int t = 0;
						
						public void run() {

							t++;
							
							if (!mFinale) {
								
								cancel();
								return;
								
							}
							
							Location loc = mPlayer.getLocation().add(0, 1, 0);
							ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1f, 2, loc, 40f);
							ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.065f, 1, loc, 40f);
							
							if (t >= 3 * 20) {
								
								cancel();
								mFinale = false;
								
							}
							
						}
						
					}.runTaskTimer(mPlugin, 0, 1);
					
				}
				
			}
			
		}
		
		return true;
		
	}
	
	/**
	 * Display text only; the mana, the 1.8 multiplier, the shorter window and the crit bonus are
	 * all applied in onPlayerAbilityDamage.
	 */
	@Override
	public AbilityUpgrade getUpgrades() {

		AbilityUpgrade upgrades = new AbilityUpgrade(this);

		upgrades.addUpgrade("Striking an enemy with an empowered melee attack will re-invigorate you, replenishing 12 mana.", 1);
		upgrades.addUpgrade("Reduce the time frame between attacks to 0.75 seconds, but the melee attack will now deal 180% base melee damage instead.", 2);
		upgrades.addUpgrade("Increases the critical strike chance of the melee attack by 8%.", 1);
		
		return upgrades;

	}

}
