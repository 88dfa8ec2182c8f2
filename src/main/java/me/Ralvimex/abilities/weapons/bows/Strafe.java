/*
 * Passive bow ability that grants the caster a Strafe movement status when a fully charged
 * (critical) auto-attack arrow is fired, and then goes on cooldown. onBowAutoShoot does all the
 * work. refreshAbilityProperties picks the cooldown, and mUpgradeLevel picks the status tier and
 * its length.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

import org.bukkit.entity.Player;

public class Strafe extends Ability {

	private TemporaryStatus mStatus; //status that is created from passive
	
	public Strafe(Core plugin, Player player) {
		super(plugin, player);
		mId = "Strafe";
		mName = "Strafe";
		mShortName = "STFE";
		mWeapon = WeaponType.BOW;
		mCooldown = 80;
		mDescription = "Firing a fully charged shot will apply Strafe to you, granting 15% Movement Speed for 1 second.";
	}
	
	@Override
	public void refreshAbilityProperties() {
		if (mUpgradeLevel >= 1) {
			// Halves the cooldown from 80 to 40 at upgrade level 1 and above.
			mCooldown = 40;
		} else {
			mCooldown = 80;
		}
	}
	
	@Override
	public boolean onBowAutoShoot(ArrowAutoAttackCastEvent event) {
		// Only critical arrows fired off cooldown trigger the status; any other shot leaves
		// everything unchanged, and the method still returns true.
		if (!mPlugin.mCooldowns.isOnCooldown(mPlayer, mId)) {
			if (event.getArrow().isCritical()) {
				Player player = mPlayer;
				PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
				if (mUpgradeLevel >= 3) {
					// Level 3 swaps in the stronger STRAFE_II variant.
					mStatus = data.addTemporaryStatus(TemporaryStatuses.STRAFE_II);
				} else {
					mStatus = data.addTemporaryStatus(TemporaryStatuses.STRAFE_I);
				}
				// The target and length are set before run() starts the status; mTime is 40 from
				// level 2, else 20.
				mStatus.mEntity = player;
				mStatus.mTime = mUpgradeLevel >= 2 ? 40 : 20;
				mStatus.run();
				putOnCooldown();
			}
		}
		return true;	
	}

	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		return true;
	}

	@Override
	public AbilityUpgrade getUpgrades() {
		AbilityUpgrade upgrades = new AbilityUpgrade(this);
		upgrades.addUpgrade("Reduces the cooldown of Strafe to 2 seconds."
				, 1);
		upgrades.addUpgrade("Increases the duration of Strafe to 2 seconds."
				, 2);
		upgrades.addUpgrade("Increase the movement speed gained from Strafe to 20%"
				, 1);
		return upgrades;
	}
}
