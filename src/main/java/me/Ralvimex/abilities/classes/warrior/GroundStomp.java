/*
 * Stamps out a frontal shockwave. Each living entity the caster can damage, within a box of
 * half-width 5 (7 from upgrade 3) and inside a horizontal cone ahead of the caster, takes 80%
 * physical damage. It also gets a GROUND_STOMP_ARMOR status if the entity manager tracks it, and
 * from upgrade 2 it is knocked away. Sounds and dirt particles then play at the caster's feet, and
 * a BukkitRunnable draws a particle arc that grows outward each tick until it passes the range.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class GroundStomp extends Ability {

	public GroundStomp(Core plugin, Player player) {
		super(plugin, player);

		mId = "Ground Stomp";
		mName = "Ground Stomp";
		mShortName = "GrSt";
		mClass = ClassType.WARRIOR;
		mManaCost = 6;
		mCooldown = 200;
		mCastable = true;
		mDescription = "Slams your foot onto the ground and creates a 5-block frontal shockwave, dealing 80% physical damage and reducing their Armor by 10% for 6 seconds.";
	}

	@Override
	public String cast() {
		Player player = mPlayer;

		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();


		Location loc = player.getLocation();
		World world = loc.getWorld();
		// Both the facing and the target direction drop their vertical part, so the cone ignores
		// the caster's pitch and how high the target stands.
		Vector playerDir = mPlayer.getEyeLocation().getDirection().setY(0).normalize();
		double range = (mUpgradeLevel >= 3 ? 7 : 5);
		for(Entity ent : loc.getWorld().getNearbyEntities(loc, range, range, range, e -> e instanceof LivingEntity)) {
			LivingEntity entity = (LivingEntity) ent;
			if(Utils.canBeDamaged(player, entity)) {
				Vector toMobVector = entity.getLocation().toVector().subtract(mPlayer.getLocation().toVector()).setY(0).normalize();
				// A dot product above 0.33 means the target is within about 71 degrees on either
				// side of the facing, a cone of roughly 141 degrees.
				if (playerDir.dot(toMobVector) > 0.33) {
					data.abilityPhysicalDamage(weapon, 0.8, entity);
					EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
					// Entities without EntityData still take the damage but get no armor status.
					if(eData != null) {
						TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.GROUND_STOMP_ARMOR);
						status.mEntity = entity;
						status.mApplier = player;
						// The status gets level 1 with mTime 120, or level 2 with mTime 160 from
						// upgrade 1.
						status.mLevel = (mUpgradeLevel >= 1 ? 2 : 1);
						status.mTime = 20 * (mUpgradeLevel >= 1 ? 8 : 6);
						status.run();
					}
					if(mUpgradeLevel >= 2) {
						Utils.KnockAway(player.getLocation(), entity, 0, 0.275f);
					}
				}
			}
		}
		world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 1, 0.85f);
		world.playSound(loc, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 1, 0.8f);
		world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1, 1.75f);
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.175f, 35, loc, range);
		ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.2f, 50, loc, 40);

		new BukkitRunnable() {
			Location loc = mPlayer.getLocation();
			double radius = 0;
			public void run() {
				// radius is exactly 0 only on the first tick, so the arc's facing is fixed flat
				// then, and the later pitch rotation is by zero.
				if(radius == 0) {
					loc.setDirection(mPlayer.getLocation().getDirection().setY(0).normalize());
				}
				// The radius grows by 1.25 per tick, and the task ends once it reaches range + 1.
				// A range of 5 ends after 5 ticks at 6.25, and a range of 7 ends after 7 ticks at
				// 8.75.
				radius += 1.25;
				// Each step draws 25 points from 30 to 150 degrees, a 120-degree fan.
				for(double degree = 30; degree <= 150; degree += 5) {
					double radian1 = Math.toRadians(degree);
					Vector vec = new Vector(FastMath.cos(radian1) * radius, 0.1, FastMath.sin(radian1) * radius);
					vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
					vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
					// Each point sits 0.2 above the captured feet position: 0.1 comes from the
					// vector and 0.1 is added here.
					Location l = loc.clone().add(0, 0.1, 0).add(vec);
					ParticleEffect.CRIT.display(player, 0.15f, 0.1f, 0.15f, 0.45f, 5, l, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.03f, 1, l, 40);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.125f, 4, l, 40);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.125f, 4, l, 40);
				}
				if (radius >= range + 1) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		putOnCooldown();

		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Ground Stomp now reduces the enemy's armor by 30% for 8 seconds.", 1);
		upgrades.addUpgrade("Ground Stomp now knocks up enemies slightly.", 2);
		upgrades.addUpgrade("Increases the range of Ground Stomp to 7 blocks.", 1);
		return upgrades;
	}
}
