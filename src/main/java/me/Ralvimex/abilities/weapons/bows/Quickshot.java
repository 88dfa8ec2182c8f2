/*
 * Fires a quick arrow whose impact snippet deals 0.85 damage credited to Quickshot. From level 1,
 * a cast also grants a short speed status. Level 3 raises the velocity multiplier that is applied
 * with the weapon's attack range. A per-tick task draws particles along the arrow's path and
 * removes the arrow when it stops. Separately, onPlayerAbilityDamage trims Quickshot's own
 * cooldown whenever melee damage with no ability attached is reported, from upgrade level 2.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Quickshot extends Ability {

	public Quickshot(Core plugin, Player player) {
		super(plugin, player);
		mId = "Quickshot";
		mName = "Quickshot";
		mShortName = "QSh";
		mCooldown = 100;
		mWeapon = WeaponType.BOW;
		mCastable = true;
		mManaCost = 3;
		mDescription = "Quickly draws back and fires an arrow that deals 85% physical melee damage.";
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		// At level 2, each basic attack hit (melee damage credited to no ability) shortens the
		// cooldown by 10. This only happens while a bow is the main weapon.
		if (event.getAbility() == null &&
				mUpgradeLevel >= 2 && event.isMelee()) {
			Player player = mPlayer;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			RPGWeapon weapon = data.getMainWeapon();
			// A null main weapon is skipped here, so no cooldown change happens in that case.
			if (weapon != null && weapon.mWeapon == WeaponType.BOW) {
				mPlugin.mCooldowns.updateCooldown(mPlayer, this, -10);
			}
		}
		return true;
	}

	@Override
	public String cast() {
		final Player player = mPlayer;
		final PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		final RPGWeapon weapon = data.getMainWeapon();
		Vector dir = player.getLocation().getDirection().normalize();
		Location loc = player.getEyeLocation().add(dir);
		
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.5f, 20, loc, 40.0);
		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1, 1.4f);
		if (mUpgradeLevel >= 1) {
			// A new status is added on every cast at level 1 or above. It is given an mTime of 40
			// before run() starts it.
			TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.QUICKSHOT_SPEED);
			status.mEntity = player;
			status.mTime = 40;
			status.run();
		}
		Arrow arrow = player.launchProjectile(Arrow.class);
		Vector vel = arrow.getVelocity();
		// For example, with mAttackRange 20 the arrow keeps 0.065 * 20 = 1.3 of its launch
		// velocity, or 0.075 * 20 = 1.5 at level 3.
		double multiplier = mUpgradeLevel >= 3 ? 0.075 : 0.065;
		arrow.setVelocity(vel.multiply(multiplier * weapon.mAttackRange));

		SpecializedProjectile sProj = new SpecializedProjectile(arrow);
		final Ability abil = this;
		sProj.setImpact(new CodeSnip() {
			@Override
			public void runOnTarget(Entity entity) {
				// The snippet receives the struck entity. Only living, damageable targets take the
				// hit.
				if (entity instanceof LivingEntity && Utils.canBeDamaged(player, entity)) {
					LivingEntity e = (LivingEntity) entity;
					// The 0.85 multiplier goes in the first slot, and abil credits the hit to
					// Quickshot.
					data.abilityDamage(weapon, new double[] {0.85, 0}, e, 2, 0.02, true, 0, abil);
				}
			}
		});

		// Puts one puff on the arrow each tick. It removes the arrow once it lands or becomes
		// invalid, so a missed shot does not remain in the world.
		new BukkitRunnable() {

			@Override
			public void run() {
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0, 1, arrow.getLocation(), 40.0);
				if (arrow == null || !arrow.isValid() || arrow.isDead() || arrow.isOnGround()) {
					cancel();
					arrow.remove();
				}
			}
			
		}.runTaskTimer(mPlugin, 0, 1);

		// The cooldown starts right at launch, not on hit.
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Casting Quickshot will buff you with On the Move, granting 15% " +
				"Movement Speed for 2 seconds.", 1);
		upgrades.addUpgrade("Every successful basic attack hit reduces the cooldown" + 
				" of Quickshot by 0.5 seconds.", 2);
		upgrades.addUpgrade("Increase the velocity of Quickshot.", 1);
		return upgrades;
	}

}
