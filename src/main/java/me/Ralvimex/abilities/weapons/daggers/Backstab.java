/*
 * A castable dagger skill that turns the player around and stabs along the new facing. Every
 * damageable entity on the path takes physical damage once. Each upgrade level raises damage, crit
 * chance or crit multiplier, but only for targets hit from behind. The skill then goes on
 * cooldown.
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

public class Backstab extends Ability {

	public Backstab(Core plugin, Player player) {
		super(plugin, player);

		mId = "Backstab";
		mName = "Backstab";
		mShortName = "BACK";
		// Cooldown units depend on the Ability base class.
		mCooldown = 160;
		mWeapon = WeaponType.DAGGER;

		mCastable = true;
		mManaCost = 3;

		mDescription = "Instantly turns you around and thrusts your dagger forward dealing 115% physical damage.";
	}

	@Override
	public String cast() {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		RPGWeapon weapon = data.getMainWeapon();
		World world = player.getWorld();

		// The velocity is captured before the teleport and restored after it, so turning around
		// does not stop the player's movement.
		Vector vel = player.getVelocity().clone();
		Location loc = player.getLocation();
		// Negating the look vector flips yaw by 180 degrees and also mirrors pitch. For example,
		// looking 30 degrees down becomes looking 30 degrees up.
		Location tp = player.getLocation().setDirection(loc.getDirection().normalize().multiply(-1));
		player.teleport(tp);
		player.setVelocity(vel);

		// The stab starts from the turned location, so dir below follows the new facing.
		loc = tp.clone().add(0, 1.1, 0);

		ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 12, player.getLocation(), 40);
		ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);

		world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.15f);
		world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.15f);

		Vector dir = loc.getDirection().normalize();
		boolean cancel = false;

		List<LivingEntity> hit = new ArrayList<LivingEntity>();

		// mAttackRange * 3 steps of about a third of a block cover the weapon range. For example,
		// range 3 gives 9 steps, about 3 blocks.
		for (int i = 0; i < weapon.mAttackRange * 3; i ++ ) {
			loc.add(dir.clone().multiply(0.3333));

			ParticleEffect.EXPLOSION_NORMAL.display(player, 0.15f, 0.15f, 0.15f, 0.125f, 1, loc, 40);
			ParticleEffect.CRIT.display(player, 0.2f, 0.2f, 0.2f, 0.3f, 5, loc, 40);

			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
				// Steps are shorter than the 1-block search box, so the same entity shows up at
				// several steps. The hit list keeps it to one hit per cast.
				if (!hit.contains(e) && Utils.canBeDamaged(player, e)) {
					LivingEntity entity = (LivingEntity) e;

					//	Behind when the target faces roughly the same way as the stab
					double dot = entity.getLocation().getDirection().setY(0).normalize().dot(dir.clone().normalize().setY(0).normalize());
					boolean behind = dot >= 0.6;

					// At upgrade 3 and from behind, this gives 1.75 damage, 0.14 crit chance and
					// crit multiplier 3. Otherwise it is 1.15, 0.02 and 2.
					double damage = mUpgradeLevel >= 1 && behind ? 1.75 : 1.15;
					double critChance = 0.02 + ((mUpgradeLevel >= 2 && behind) ? 0.12 : 0);
					double critMult = mUpgradeLevel >= 3 && behind ? 3 : 2;

					//	Damage the enemy with weapon's damage
					data.physicalDamage(weapon, damage, entity, critMult, critChance, this);

					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, loc, 40);

					if (behind) {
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

		// loc is now at the last step, so the sweep shows at the far end of the stab.
		ParticleEffect.SWEEP_ATTACK.display(player, 0.25f, 0.25f, 0.25f, 0.0f, 3, loc, 40);
		// The cooldown applies even when nothing was hit.
		putOnCooldown();

		return null;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);

		upgrades.addUpgrade("Deals 60% more physical base damage when hitting the target from behind.", 1);
		upgrades.addUpgrade("Backstab has an additional 12% Critical Strike Chance when hitting the target from behind.", 2);
		upgrades.addUpgrade("Gain 100% Critical Strike Damage when hitting the target from behind.", 1);

		return upgrades;
	}

}
