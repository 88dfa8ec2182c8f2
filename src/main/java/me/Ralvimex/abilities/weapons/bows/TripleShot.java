/*
 * Bow ability that fires three arrows in quick succession from a repeating task, each with a
 * SpecializedProjectile impact that deals physical ability damage. mHits is shared by every arrow
 * of a cast and counts hits per target, so later arrows on the same target hit harder. At higher
 * upgrade levels, repeated hits also apply a bleed status. Two charges are set in the constructor,
 * and the timer's period comes from mUpgradeLevel.
 */
package me.Ralvimex.abilities.weapons.bows;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class TripleShot extends Ability {

	//make sure never to have two abilities with the same id, otherwise you messed up
	
	public TripleShot(Core plugin, Player player) {
		super(plugin, player);
		mId = "Triple Shot";
		mName = "Triple Shot";
		mShortName = "Trip. Shot";
		mCooldown = 120;
		mWeapon = WeaponType.BOW;
		mCastable = true;
		mMaxCharges = 2;
		mCharges = 2;
		mManaCost = 6;
		mDescription = "Fires off 3 arrows in quick succession, each dealing 120% physical damage. This ability has 2 charges.";
	}
	
	public boolean mCasting = false;
	
	/**
	 * Per-target hit count keyed by UUID, read and updated by the impact snippets of the current
	 * cast's arrows.
	 */
	private Map<UUID, Integer> mHits = new HashMap<UUID, Integer>();

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		
		// hit counts only apply within a single cast
		mHits.clear();
		
		// Ticks between arrows: 1 at upgrade level 3, else 2.
		int rate = mUpgradeLevel >= 3 ? 1 : 2; 
		
		new BukkitRunnable() {
			
			int t = 0;
			
			@Override
			public void run() {
				// t counts the arrows fired; the check at the end cancels after the third, so each
				// cast fires three.
				t ++;
						
				player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1.1f);			
				
				Arrow arrow = (Arrow) player.launchProjectile(Arrow.class);
				
				AutoAttackBow.amplifyArrow(arrow, 1, 1);
				
				Vector vel = arrow.getVelocity();
				
				// Scales the launch velocity by 0.06 per point of the weapon's mAttackRange; for
				// example, an mAttackRange of 20 gives 1.2 times the launch speed.
				arrow.setVelocity(vel.multiply(0.06 * weapon.mAttackRange));
				
				SpecializedProjectile sProj = new SpecializedProjectile(arrow);
				sProj.setImpact(new CodeSnip() {
		            @Override
		            public void runOnTarget(Entity entity) {
		            	if (entity instanceof LivingEntity) {
		            		if (Utils.canBeDamaged(player, entity)) {				            			
		            			LivingEntity e = (LivingEntity) entity;
		            			double bonus = 0;
		            			if (mUpgradeLevel >= 1) {
		            				
		            				// A missing entry counts as 0, so the first hit stores 1.
		            				Integer hits = mHits.get(e.getUniqueId());
		            				if (hits == null) {
		            					hits = 0;
		            				}
		            				hits ++;
		            				mHits.put(e.getUniqueId(), hits);
		            				
			            			// Each earlier hit adds 0.1, so the 1st, 2nd and 3rd hits on
			            			// one target deal 1.2, 1.3 and 1.4 times damage.
			            			bonus = (hits - 1) * 0.1;
			            			// From the third hit on, upgrade level 2 adds the bleed
			            			// status; targets with no EntityData get no status.
			            			if (hits >= 3 && mUpgradeLevel >= 2) {
				            			EntityData eData = mPlugin.mEntityManager.getEntityData(e);
				            			if (eData != null) {
							            	TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.TRIPLE_SHOT_BLEED);
							            	status.mApplier = player;
							        		status.mEntity = e;
							        		status.mTime = 5 * 20;
							        		status.run();
				            			}
				            		}
		            			}
		            			data.abilityPhysicalDamage(weapon, 1.2 + bonus, e);

		            		}
		            	}
		            }
		        });
				
				new BukkitRunnable() {
					
					@Override
					public void run() {		
						
						ParticleEffect.CRIT.display(player, 0, 0, 0, 0, 1, arrow.getLocation(), 40);
						
						// Stops the trail and removes the arrow once it lands or is no longer
						// valid or alive.
						if (arrow == null || !arrow.isValid() || arrow.isDead() || arrow.isOnGround()) {
							cancel();
							arrow.remove();
						}
					}
				}.runTaskTimer(mPlugin, 0, 1);
			
		        if (t >= 3) {
		        	cancel();
		        }
			}
		}.runTaskTimer(mPlugin, 0, rate);
		
		// The cooldown starts at cast time, not after the last arrow is fired.
		putOnCooldown();
		
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Each arrow that hits a target causes them to take an additional 10% damage from the next arrow."
				, 1);
		upgrades.addUpgrade("If all 3 arrows hit a single target, inflicts Pindown, causing them to take 30% physical damage every second and reduce all incoming healing by 20% for 5 seconds."
				, 2);	
		upgrades.addUpgrade("Reduces the delay between each arrow by 50%."
				, 1);
		return upgrades;
	}

}
