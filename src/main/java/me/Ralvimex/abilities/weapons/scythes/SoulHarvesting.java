/*
 * Grants a timed Soul Harvester buff when a hit from the player would kill its target and the main
 * weapon is a scythe. onDamage decides lethality by comparing the target's current health with the
 * event damage. It then either refreshes the one status it keeps in mStatus or creates a new one,
 * whose tier depends on the upgrade level. Particles, sounds and, from upgrade level 1, a mana
 * refund follow each qualifying kill.
 */
package me.Ralvimex.abilities.weapons.scythes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class SoulHarvesting extends Ability {

	/**
	 * Status from the latest kill, kept so that a kill while it is still ticking only resets its
	 * remaining time instead of adding a second copy.
	 */
	private TemporaryStatus mStatus = null;

	public SoulHarvesting(Core plugin, Player player) {
		super(plugin, player);

		mId = "Soul Harvesting";
		mName = "Soul Harvesting";
		mWeapon = WeaponType.SCYTHE;
		mDescription = "Killing an enemy empowers you with Soul Harvester, granting you 15% Movement Speed and 10% more physical and magical damage for 3 seconds.";
	}

	@Override
	public boolean onDamage(EntityDamageByEntityEvent event) {
		// Every damaged entity is treated as living, since the health check needs getHealth.
		LivingEntity damagee = (LivingEntity) event.getEntity();

		// We are after lethal damage
		if(damagee.getHealth() - event.getDamage() <= 0) {

			// Convert the upgrade levels into the tick duration
			final int time = mUpgradeLevel >= 3 ? 100 : 60;

			PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
			RPGWeapon weapon = data.getMainWeapon();

			// Check to make sure the player has a scythe in their main hand.
			if(weapon != null && weapon.mWeapon == WeaponType.SCYTHE) {
				// If the status is still running, just refresh its duration
				if (mStatus != null && mStatus.mTime > 0) {
					// Refreshing keeps the tier chosen when the status was created, so a tier II
					// upgrade gained while the buff runs only applies to the next fresh status.
					mStatus.mTime = time;
				} else {
					// If there is no status, we can just add it as per normal
					mStatus = data.addTemporaryStatus(mUpgradeLevel >= 2 ? TemporaryStatuses.SOUL_HARVESTER_II : TemporaryStatuses.SOUL_HARVESTER_I);
					mStatus.mEntity = mPlayer;
					mStatus.mTime = time;
					// Owner and duration are filled in before run() so the status starts with
					// them: 60 ticks normally, 100 ticks from upgrade level 3.
					mStatus.run();
				}

				World world = mPlayer.getWorld();
				Location loc = mPlayer.getLocation().add(0, 1, 0);

				// Effects are centred one block above the feet, around the player's torso.
				ParticleEffect.SPELL_WITCH.display(mPlayer, 0.4f, 0.4f, 0.4f, 1, 40, loc, 40);
				ParticleEffect.SMOKE_LARGE.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.065f, 10, loc, 40);
				ParticleEffect.CRIT_MAGIC.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.25f, 40, loc, 40);

				world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.0f, 0.85f);
				world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1.0f, 0.8f);

				if(mUpgradeLevel >= 1) {
					// Regen 2 mana on the player
					data.updateMana(2);
				}
			}
		}

		return true;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);

		// These descriptions line up with the level checks in onDamage: level 1 adds the 2 mana
		// refund, level 2 picks SOUL_HARVESTER_II, level 3 raises the duration from 60 to 100
		// ticks.
		upgrades.addUpgrade("Kills will now also replenish 2 mana.", 1);
		upgrades.addUpgrade("Soul Harvester now grants you 15% more physical and magical damage instead.", 2);
		upgrades.addUpgrade("Increases Soul Harvester's duration to 5 seconds.", 1);

		return upgrades;
	}

}
