/*
 * Performs a short-range bow swing that hits at most one target. A probe point starts 1.1 blocks
 * above the caster's feet and steps 0.5 blocks along the look direction up to six times. At each
 * step it checks a small box around the probe. The first damageable entity found takes 0.8 damage
 * and is knocked away from the caster, and both loops then stop. From level 1 the caster is also
 * knocked away from the target, and from level 2 a speed status is added. The cooldown is applied
 * whether or not anything is hit.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ShaftSmack extends Ability {

	public ShaftSmack(Core plugin, Player player) {
		super(plugin, player);
		mId = "Shaft Smack";
		mName = "Shaft Smack";
		mShortName = "Smack";
		mCooldown = 140;
		mWeapon = WeaponType.BOW;
		mCastable = true;
		mManaCost = 4;
		mDescription = "Swings your bow to shaft smack the target, dealing 80% physical damage "
				+ "and knocking the enemy away.";
	}

	@Override
	public String cast() {
		final Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		final World world = player.getWorld();
		// loc is moved forward by the probe loop, so the swing particles above use clones.
		final Location loc = player.getLocation().add(0, 1.1, 0);
		final Vector dir = loc.getDirection();
		ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, loc.clone().add(dir), 40.0);
		ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.5f, 15, loc.clone().add(dir), 40.0);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
		world.playSound(loc, Sound.BLOCK_BARREL_OPEN, 1, 1.5f);
		world.playSound(loc, Sound.ITEM_ARMOR_EQUIP_GENERIC, 1, 0.85f);

		boolean hit = false;
		// The probe centres fall at 0.5, 1.0, 1.5, 2.0, 2.5 and 3.0 blocks from the start.
		for (int i = 0; i < 6; i++) {
			loc.add(dir.clone().multiply(0.5));

			// The half-extents of 0.75 give a 1.5-block box at each step.
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.75, 0.75, 0.75)) {
				if (Utils.canBeDamaged(player, e)) {
					LivingEntity entity = (LivingEntity) e;
					data.abilityPhysicalDamage(data.getMainWeapon(), 0.8, entity);
					// The target is pushed away from the caster's feet position, not from the
					// probe point.
					Utils.KnockAway(player.getLocation(), entity, 0.225f, 0.4f);
					if (mUpgradeLevel >= 1) {
						// The caster is pushed away from the target's location, with a larger 0.33
						// magnitude.
						Utils.KnockAway(entity.getLocation(), player, 0.33f, 0.4f);
						if (mUpgradeLevel >= 2) {
							// A status is added on each successful hit at level 2 or above, with
							// an mTime of 20 * 4 = 80.
							TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.SHAFT_SMACK_SPEED);
							status.mTime = 20 * 4;
							status.mEntity = player;
							status.run();
						}
					}
					ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.85f, 75, loc, 40.0);
					ParticleEffect.CLOUD.display(player, 0f, 0f, 0f, 0.2f, 16, loc, 40.0);
					ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.SPRUCE_PLANKS, (byte)0), 
							0f, 0f, 0f, 0.25f, 65, loc, 40.0);
					world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 0.75f, 1.25f);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1, 1);
					world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 1.1f);
					// Setting hit stops the outer loop as well, so one cast damages no more than
					// one entity.
					hit = true;
					break;
				}
			}
			if (hit) {
				break;
			}
		}
		
		// The cooldown is applied even when every probe misses.
		putOnCooldown();
		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Successfully hitting an enemy will knock you away as well.", 1);
		upgrades.addUpgrade("Successful hits will buff you with Shaft Redraw, " + 
				"granting you 10% movement speed and attack speed for 4 seconds.", 2);
		upgrades.addUpgrade("Stun enemies on hit for 1 second.", 1);
		return upgrades;
	}

}
