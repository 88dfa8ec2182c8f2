/*
 * Fires a fast arrow that explodes where it lands. Its velocity is scaled by the weapon's attack
 * range. On impact it plays explosion sounds and particles at the arrow's position, then damages
 * and knocks away every damageable entity in a box around that point. Upgrades raise the knockback
 * (level 1), widen the box (level 2) and, from level 3, knock the caster back too if they are
 * inside it. A per-tick task draws a smoke trail and removes the arrow once it stops flying.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ImpactArrow extends Ability {

	public ImpactArrow(Core plugin, Player player) {
		super(plugin, player);
		mId = "Impact Arrow";
		mName = "Impact Arrow";
		mShortName = "Imp";
		mCooldown = 180;
		mWeapon = WeaponType.BOW;
		mCastable = true;
		mManaCost = 5;
		mDescription = "Instantly fires out an arrow that bursts violently on impact in a " +
				"3 block radius, dealing 120% physical damage and knocking back enemies on hit.";
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		final RPGWeapon weapon = data.getMainWeapon();
		Vector dir = player.getLocation().getDirection().normalize();
		// This point, one block ahead of the eyes, is used only for the launch particles.
		Location loc = player.getEyeLocation().add(dir);
		
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.5f, 20, loc, 40.0);
		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1, 0.9f);
		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_TNT_PRIMED, 1, 1);
		Arrow arrow = player.launchProjectile(Arrow.class);
		
		Vector vel = arrow.getVelocity();
		// For example, mAttackRange 30 gives 0.033 * 30 = 0.99 of the launch velocity.
		arrow.setVelocity(vel.multiply(0.033 * weapon.mAttackRange));

		SpecializedProjectile sProj = new SpecializedProjectile(arrow);
		// Radius and magnitude are final locals so the impact snippet captures the values chosen
		// at cast time.
		final double radius = mUpgradeLevel >= 2 ? 4 : 3;
		final float magnitude = mUpgradeLevel >= 1 ? 0.25f : 0.15f;
		sProj.setImpact(new CodeSnip() {

			@Override
			public void run() {
				// The explosion point is read when the impact runs, not when the arrow was fired.
				Location loc = arrow.getLocation();
				World world = player.getWorld();
				world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 1.45f);
				world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.75f);
				world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.25f, 0.85f);
				world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.25f, 0.8f);
				ParticleEffect.FLAME.display(player, 0f, 0f, 0f, 0.25f, 15, loc, 40.0);
				ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, 0.25f, 80, loc, 40.0);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.35f, 45, loc, 40.0);
				ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 1.15f, 100, loc, 40.0);
				ParticleEffect.SMOKE_LARGE.display(player, 0f, 0f, 0f, 0.3f, 22, loc, 40.0);
				ParticleEffect.EXPLOSION_LARGE.display(player, 0f, 0f, 0f, 0f, 1, loc, 40.0);
				// getNearbyEntities takes half-extents, so radius 3 searches a 6-block box around
				// the impact point.
				for (Entity e : loc.getWorld().getNearbyEntities(loc, radius, radius, radius)) {
					if (Utils.canBeDamaged(player, e)) {
						LivingEntity le = (LivingEntity) e;
						data.abilityPhysicalDamage(weapon, 1.2, le);
						Utils.KnockAway(loc, le, magnitude);
					}
					// This check is separate from canBeDamaged, so at level 3 the caster, if
					// inside the box, is pushed away from the impact point.
					if (mUpgradeLevel >= 3 && e.getUniqueId().equals(player.getUniqueId())) {
						Utils.KnockAway(loc, player, magnitude);
					}
				}
			}
			
		});
		
		// Draws the smoke trail every tick. It removes the arrow once it is grounded, invalid or
		// dead, so it does not stay stuck in the ground.
		new BukkitRunnable() {

			@Override
			public void run() {
				ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0, 2, arrow.getLocation(), 40.0);
				if (arrow == null || !arrow.isValid() || arrow.isDead() || arrow.isOnGround()) {
					cancel();
					arrow.remove();
				}
			}
			
		}.runTaskTimer(mPlugin, 0, 1);
		
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Increases the knockback effect.", 1);
		upgrades.addUpgrade("Increases the radius of the impact to 4 blocks.", 2);
		upgrades.addUpgrade("Impact Arrow can now knock you back as well.", 1);
		return upgrades;
	}

}
