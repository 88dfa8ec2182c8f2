/*
 * Performs an instant upward spear swing. It damages every damageable entity roughly in front of
 * the player at a 1.1 physical multiplier and knocks each one away with Utils.KnockAway. The
 * knockback magnitude is 0.75, or 0.85 from upgrade level 3. A repeating one-tick task then draws
 * a sweeping particle arc anchored at the cast location. Impact sounds play once if anything was
 * struck.
 */
package me.Ralvimex.abilities.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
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

public class SoaringStrike extends Ability {

	public SoaringStrike(Core plugin, Player player) {
		super(plugin, player);
		mId = "Soaring Strike";
		mName = "Soaring Strike";
		mShortName = "SOAR";
		mCooldown = 180;
		mWeapon = WeaponType.SPEAR;
		mCastable = true;
		mManaCost = 5;
		mDescription = "Swing your spear upward, dealing 110% physical damage and knocking all enemies upwards a moderate amount.";
	}
	
	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		Location loc = player.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.15f, 18, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 70, player.getLocation(), 40);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.85f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 1.25f);

		// Used only for the facing test below; both it and the target vector are unit length, so
		// their dot product is the cosine of the angle between them.
		Vector dir = player.getEyeLocation().getDirection().normalize();
		boolean hit = false;
		double range = weapon.mAttackRange;
		float magnitude = mUpgradeLevel >= 3 ? 0.85f : 0.75f;

		// The search box is centred on the feet and extends range horizontally and 4 blocks
		// vertically.
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
			if (Utils.canBeDamaged(player, e)) {
				// Measured from chest height (loc) to the target's feet, so targets below or above
				// shift the angle slightly.
				Vector toMobVector = e.getLocation().toVector()
						.subtract(loc.toVector()).normalize();
				// A dot product above 0.2 admits targets within about 78 degrees of the look
				// direction, which is a wide frontal cone.
				if (dir.dot(toMobVector) > 0.2D) {
					LivingEntity le = (LivingEntity) e;
					data.abilityPhysicalDamage(weapon, 1.1, le, this);
					hit = true;
					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.125f, 12, l, 40);
					ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.7f, 20, l, 40);
					Utils.KnockAway(loc, le, -0.5f, magnitude);
				}
			}
		}
		// Played once per cast, however many entities were struck.
		if (hit) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
			world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);
		}
		new BukkitRunnable() {
			// d is the start angle of a 60-degree wedge drawn each tick. It runs 30, 60, 90, 120,
			// and the task cancels when it reaches 150, so the arc animates over four ticks,
			// ending at the 120-to-180 wedge.
			double d = 30;
			@Override
			public void run() {
				// Rings start 1 block out and grow in 0.5 steps up to just below range. The last
				// ring, where r >= range - 1, also gets sweep particles, and a range of 1 or less
				// draws nothing.
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 60; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						// The flat arc is tilted, then aligned with the pitch and yaw of loc
						// captured at cast. The arc therefore stays where the swing began even if
						// the player turns.
						vec = VectorUtils.rotateZAxis(vec, 65);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25);
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw() + 15);
						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40);
						ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40);
						if (r >= range - 1) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0f, 0f, 0f, 0f, 1, l, 40);
						}
					}
				}
				d += 30;
				if (d >= 150) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		putOnCooldown();
		return null;
	}
}
