/*
 * A castable dagger stab with charges. It reaches one block past the weapon range and hits every
 * damageable entity on the path once for 1.5 times physical damage. At upgrade 1 or higher, a
 * target carrying a WOUND status takes 1.75 instead. refreshAbilityProperties ties the charge
 * count to the upgrade level, and cast goes on cooldown after every use.
 */
package me.Ralvimex.abilities.weapons.daggers;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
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

public class Eviscerate extends Ability {

	public Eviscerate(Core plugin, Player player) {
		super(plugin, player);

		mId = "Eviscerate";
		mName = "Eviscerate";
		mShortName = "EVIS";
		mCooldown = 100;
		mWeapon = WeaponType.DAGGER;

		mCastable = true;
		mManaCost = 5;
		// This starts at 2 charges; refreshAbilityProperties raises it to 3 at upgrade 2.
		mMaxCharges = 2;
		mCharges = 2;

		mDescription = "Sends out a devastating stab in front of you, dealing 150% physical damage. This has an additional base range of 1 block. This ability has 2 charges.";
	}

	@Override
	public void refreshAbilityProperties() {
		// Both the max and the current charges are reset, so a refresh also refills the charges.
		if (mUpgradeLevel >= 2) {
			mMaxCharges = 3;
			mCharges = 3;
		} else {
			mMaxCharges = 2;
			mCharges = 2;
		}
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		World world = player.getWorld();

		ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.15f, 12, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);

		world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.15f);
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.25f);

		// The scan starts 1.1 blocks above the feet and follows the look direction, pitch
		// included.
		Location loc = player.getLocation().add(0, 1.1, 0);
		Vector dir = loc.getDirection().normalize();
		boolean cancel = false;

		List<LivingEntity> hit = new ArrayList<LivingEntity>();
		double range = weapon.mAttackRange + 1;
		// Three steps of about a third of a block per block of range. For example, weapon range 3
		// becomes 4, giving 12 steps, about 4 blocks.
		for (int i = 0; i < range * 3; i ++ ) {
			loc.add(dir.clone().multiply(0.3333));
			ParticleEffect.SMOKE_NORMAL.display(player, 0.15f, 0.15f, 0.15f, 0.125f, 4, loc, 40);
			ParticleEffect.CRIT.display(player, 0.2f, 0.2f, 0.2f, 0.15f, 5, loc, 40);

			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
				// The hit list stops overlapping 1-block search boxes from damaging the same
				// entity twice.
				if (!hit.contains(e) && Utils.canBeDamaged(player, e)) {
					LivingEntity entity = (LivingEntity) e;

					boolean bleeding = false;

					if (mUpgradeLevel >= 1) {
						// The status scan runs only from upgrade 1 and stops at the first WOUND it
						// finds.
						for (TemporaryStatus status : mPlugin.mStatusManager.getStatuses(entity)) {
							if (status.mType == StatusType.WOUND) { bleeding = true; break; }
						}
					}

					//  Damage the enemy with weapon's damage
					data.physicalDamage(weapon, bleeding ? 1.75 : 1.5, entity, 2.0, 0.02, this);

					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 45, loc, 40);

					if (bleeding) {
						ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);
					}

					// The impact sounds play only for the first entity hit.
					if (hit.size() <= 0) {
						loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.85f);
						loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.15f);
					}

					hit.add(entity);
				}
			}

			if (cancel) break;
		}

		ParticleEffect.SWEEP_ATTACK.display(player, 0.25f, 0.25f, 0.25f, 0.0f, 3, loc, 40);
		// This uses a charge or starts the cooldown even if nothing was hit.
		putOnCooldown();

		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);

		upgrades.addUpgrade("Hitting a bleeding target causes Eviscerate to deal 25% more base physical damage.", 1);
		upgrades.addUpgrade("Increase charges to 3.", 2);
		upgrades.addUpgrade("Eviscerate ignores 20% of the target’s defense.", 1);

		return upgrades;
	}
}
