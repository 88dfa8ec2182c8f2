/*
 * Implements a castable sword swing that damages and knocks back every damageable entity in a
 * forward cone, then draws a two-tick arc of particles. Upgrade level 1 raises the knockback,
 * level 2 lets critical hits cut the cooldown through onAbilityDamage, and level 3 adds 5% crit
 * chance. Because the cooldown starts before the hits, crits from this very cast already reduce
 * it.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class BladeWhack extends Ability {

	public BladeWhack(Core plugin, Player player) {
		super(plugin, player);
		mId = "Blade Whack";
		mName = "Blade Whack";
		mShortName = "BlW";
		mCooldown = 180;
		mWeapon = WeaponType.SWORD;
		mCastable = true;
		mManaCost = 4;
		mDescription = "Heaves your sword in a horizontal arc, dealing 90% Physical Damage and knocking enemies back.";
	}
	
	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		// At level 2 or higher, each crit reported here takes 40 off the cooldown, which the
		// upgrade text calls 2 seconds.
		if (mUpgradeLevel >= 2 && event.isCrit()) {
			mPlugin.mCooldowns.updateCooldown(mPlayer, this, -40);
		}
		return true;
	}
	
	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			
		RPGWeapon weapon = data.getMainWeapon();
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();

		
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.85f);
		
		Vector dir = player.getEyeLocation().getDirection().normalize();
		Vector toMobVector;
		LivingEntity le;
		boolean hit = false;
		// The knockback magnitude is 0.25, or 0.35 from level 1.
		float magnitude = mUpgradeLevel >= 1 ? 0.35f : 0.25f;
		
		// The crit chance is 0.02, or 0.07 from level 3.
		double crit = 0.02 + (mUpgradeLevel >= 3 ? 0.05 : 0);
		
		// Put on cooldown before the hits, so the refunds they give shorten this cooldown.
		putOnCooldown();
		// Searches a fixed 4-block box around the feet, independent of the weapon's range.
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), 4, 4, 4)) {
			if (Utils.canBeDamaged(player, e)) {
				toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				// A dot product above 0.2 keeps targets within about 78 degrees of the look
				// direction, which is wider than the charged sword swing's cone.
				if (dir.dot(toMobVector) > 0.2) {
					le = (LivingEntity) e; 
					
					data.physicalDamage(weapon, 0.9, le, 2, crit, this);
					hit = true;
					
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 12, l, 40);
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, l, 40);
					// Pushes each target away from the chest-height cast point.
					Utils.KnockAway(loc, le, magnitude, 0.425f);
				}
			}
		}
		
		if (hit) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
			world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.2f);
		}
		
		
		// As with the charged swing, this runs twice (d at 30, then 90) before cancelling. It uses
		// rings 1 to 3.5 in half-block steps, tilted 15 degrees, with clouds on the two outermost
		// rings.
		new BukkitRunnable() {
			double d = 30;

			@Override
			public void run() {
				Vector vec;
				Location l;

				for (double r = 1; r < 4; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);

						vec = VectorUtils.rotateZAxis(vec, 15);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

						l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40);
						if (r >= 3) {
							ParticleEffect.CLOUD.display(player, 0f, 0f, 0f, 0.015f, 1, l, 40);
						}
					}
				}
				d += 60;
				if (d >= 150) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		
		return "";
	}
	
	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Blade Whack now has increased knockback magnitude.", 1);
		upgrades.addUpgrade("Critical Hits from any attack will reduce Blade Whack's cooldown by 2 seconds.", 2);
		upgrades.addUpgrade("Increases the Critical Strike Chance of Blade Whack by 5%.", 1);
		return upgrades;
	}

}
