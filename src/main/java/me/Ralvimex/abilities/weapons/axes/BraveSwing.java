/*
 * Runs a charged area swing in three stages. Casting starts a per-tick task that draws a shrinking
 * smoke ring; once it finishes it arms a flag with a tick deadline. The next auto attack before
 * that deadline is cancelled and replaced by the area swing at 1.10x. If the player is hit while
 * the charge task is still running, the charge ends at once, the swing fires at 1.60x and the
 * incoming damage is scaled down. mRunnable is the shared state: it is non-null only while
 * charging, and casting any other ability clears it.
 */
package me.Ralvimex.abilities.weapons.axes;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class BraveSwing extends Ability {

	private static final Random RANDOM = new Random();
	
	/**
	 * Holds the charge task; being non-null is what marks the charge as in progress for
	 * onAbilityCast and onAbilityDamaged.
	 */
	BukkitRunnable mRunnable = null;
	/**
	 * Set only when the charge completes. It is consumed by the next auto attack within 3 seconds.
	 */
	boolean mBraveSwing = false;
	/**
	 * Server tick after which an armed swing is discarded; it is only read while mBraveSwing is
	 * true.
	 */
	private long mBraveSwingExpiry = 0;
	
	public BraveSwing(Core plugin, Player p) {
		super(plugin, p);
		mId = "Brave Swing";
		mName = "Brave Swing";
		mShortName = "BrS";
		mWeapon = WeaponType.AXE;
		mCooldown = 280;
		mManaCost = 7;
		mCastable = true;
		
		mDescription = "Charge up a powerful circle cleave for up to 2 seconds. "
				+ "Your next basic attack in 3 seconds deals 110% physical damage to enemies in a 4 block radius."
				+ " If you are hit during the charge up, the charge-up is cancelled, but the damage you take is nullified by 70% and "
				+ "you immediately swing, dealing 160% physical damage in a 4 block radius. "
				+ "Casting another ability while this is charging will cancel the chargeup.";
	}
	
	/**
	 * Damages every entity in a box reaching 4 blocks out horizontally and 3 vertically from the
	 * player, then plays a 12-tick circular visual that does not affect damage.
	 */
	private void whirlwind(Player p, double damage) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());
		World world = p.getWorld();
		
		for (Entity e : p.getNearbyEntities(4, 3, 4)) {
			if (Utils.canBeDamaged(p, e)) {
				// This cast depends on canBeDamaged passing only living entities.
				LivingEntity le = (LivingEntity) e;
				// The value after 2.0 is 0.02, rising to 0.07 from upgrade level 3, which matches
				// the crit upgrade text.
				data.abilityDamage(data.getMainWeapon(), new double[] {damage, 0}, le, 2.0, 0.02 + (mUpgradeLevel >= 3 ? 0.05 : 0), false, 0, this);
				Location loc = le.getLocation().add(0, 1, 0);
				ParticleEffect.EXPLOSION_NORMAL.display(p, 0F, 0F, 0F, 0.15F, 15, loc, 40.0);
				ParticleEffect.SMOKE_NORMAL.display(p, 0F, 0F, 0F, 0.2F, 30, loc, 40.0);
				Utils.KnockAway(p.getLocation(), le, 0.35f, 0.35f);
			}
		}
		
		new BukkitRunnable() {
			
			double rotation = 0;
			double radius = 4;
			// The visual's centre is fixed where the player stood when the swing began; later
			// ticks do not follow the player.
			Location loc = p.getLocation();
			double y = 0;
			
			@Override
			public void run() {
				boolean sound = false;
				// Draws two 15-degree steps per tick, so the full 360 degrees takes 24 steps over
				// 12 ticks.
				for (int i = 0; i < 2; i++) {
					double radian = Math.toRadians(rotation);
					loc.add(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					Location l = p.getLocation().add(0, 1, 0);
					Vector dir = Utils.getDirectionTo(loc, l).multiply(0.4);
					// Steps 0.4 blocks from the player's chest toward the ring point, at most 100
					// steps (40 blocks), and stops within 0.5 of it.
					for(int j = 0; j < 100; j++) {
						l.add(dir);
						ParticleEffect.CRIT.display(0.1F, 0.1F, 0.1F, 0.05F, 2, l, 40.0);
						if (l.distance(loc) < 0.5) {
							break;
						}
					}
					ParticleEffect.SWEEP_ATTACK.display(p, 0.2F, 0.2F, 0.2F, 0F, 3, loc, 40.0);
					ParticleEffect.EXPLOSION_NORMAL.display(p, 0.2F, 0.2F, 0.2F, 0.1F, 2, loc, 40.0);
					ParticleEffect.CRIT.display(p, 0.3F, 0.3F, 0.3F, 0.4F, 15, loc, 40.0);
					
					// The flag limits the sounds to the first of the two steps, so there is one
					// pair per tick.
					if (sound == false) {
						world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f + RANDOM.nextFloat() * 0.5f);
						world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 0.7f + RANDOM.nextFloat() * 0.5f);
						sound = true;
					}
					
					// Undoes the earlier add so loc returns to the centre before the next angle is
					// applied.
					loc.subtract(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);
					rotation += 15;
					y += 0.15;
					
					// Returns inside the inner loop, so the second step of the last tick is
					// skipped once 360 is reached.
					if (rotation >= 360) {
						this.cancel();
						return;
					}
				}
			}
			
		}.runTaskTimer(mPlugin, 0, 1);
	}
	
	@Override
	public boolean onAbilityCast(AbilityCastEvent e) {
		// Casting any other ability drops an unfinished charge, but an already armed swing
		// survives.
		if (e.isAutoAttack() == false) {
			if (mRunnable != null) {
				mRunnable.cancel();
				mRunnable = null;
			}
		} else {
			// The expiry is checked lazily, only when an auto attack arrives.
			if (mBraveSwing && Bukkit.getCurrentTick() > mBraveSwingExpiry) {
				mBraveSwing = false;
			}
			if (mBraveSwing) {
				// Cancelling the event replaces the normal basic attack with the area swing.
				e.setCancelled(true);
				whirlwind(mPlayer, 1.10);
				mBraveSwing = false;
			}
		}
		return true;
	}
	
	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent e) {
		// Only reacts during the charge. After the charge completes mRunnable is null and hits are
		// no longer reduced.
		if (mRunnable != null) {
			mRunnable.cancel();
			mRunnable = null;
			
			Player p = mPlayer;
			World world = p.getWorld();
			
			world.playSound(p.getLocation(), Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.0f, 0.9f);
			whirlwind(p, 1.60);
			
			// Scales the damage down rather than subtracting from it. For example, 50 physical
			// becomes 15, or 10 from upgrade level 1.
			double reduction = mUpgradeLevel >= 1 ? 0.2 : 0.3;
			e.setMagicalDamage(e.getMagicalDamage() * reduction);
			e.setPhysicalDamage(e.getPhysicalDamage() * reduction);
		}
		return true;
	}
	
	@Override
	public String cast() {
		Player p = mPlayer;
		World world = p.getWorld();
		
		world.playSound(p.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.25f);
		world.playSound(p.getLocation(), Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.0f, 0.85f);
		
		// 40 or 50 ticks of charge. The ring shrinks by 3.5/chargeTime each tick, so it reaches
		// radius 0 exactly when t hits chargeTime.
		int chargeTime = mUpgradeLevel >= 2 ? 50 : 40;
		
		mRunnable = new BukkitRunnable() {
			
			double radius = 3.5;
			int t = 0;
			
			@Override
			public void run() {
				t++;
				
				radius -= 3.5 / chargeTime;
				
				Location loc = p.getLocation();
				for (int i = 0; i < 360; i += 8) {
					double radian = Math.toRadians(i);
					loc.add(Math.cos(radian) * radius, 0.1, Math.sin(radian) * radius);
					ParticleEffect.SMOKE_NORMAL.display(p, 0.1f, 0.1f, 0.1f, 0.125f, 2, loc, 40.0);
					loc.subtract(Math.cos(radian) * radius, 0.1, Math.sin(radian) * radius);
				}
				
				if (t >= chargeTime) {
					this.cancel();
					
					mBraveSwing = true;
					// 60 ticks is 3 seconds.
					mBraveSwingExpiry = Bukkit.getCurrentTick() + 60;
					// Clears the handle so a hit after the charge completes does not trigger the
					// interrupted swing.
					mRunnable = null;
					
					world.playSound(p.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 1.0f, 0.9f);
					world.playSound(p.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.0f, 0.9f);
					world.playSound(p.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.85f);
				}
			}
			
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		return null;
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increase the damage nullification to 80%", 1);
		
		upgrades.addUpgrade("Increase the maximum charge time by 0.5 seconds.", 1);
		
		upgrades.addUpgrade("Increases Brave Swing’s Critical Strike Chance by 5%.", 1);
		return upgrades;
	}

}
