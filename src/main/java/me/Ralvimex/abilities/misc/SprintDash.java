/*
 * Gives a short burst of speed each time the player starts to sprint while a charge is left.
 * onSprintActivation adds the Sprint Dash temporary status to the player for 10 ticks, spends a
 * charge and starts the cooldown. Stopping a sprint does nothing.
 */
package me.Ralvimex.abilities.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleSprintEvent;

/**
 * Hidden ability every character has: starting to sprint gives a short burst of speed (the Sprint
 * Dash status), then it recharges.
 */
public class SprintDash extends Ability {

	public SprintDash(Core plugin, Player player) {
		super(plugin, player);
		mId = "Sprint Dash";
		mName = mId;
		mShortName = "DASH";
		mVisible = false;
		// 8 * 20 = 160 ticks, which is 8 seconds.
		mCooldown = 8 * 20;
		mDescription = "Starting to sprint bursts you forward with 80 extra walk speed that fades over half a second.";
	}

	@Override
	public boolean onSprintActivation(PlayerToggleSprintEvent event) {
		// Only the switch into sprinting counts, so releasing sprint never spends a charge.
		if (event.isSprinting() && mCharges > 0) {
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
			TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.SPRINT_DASH);
			status.mEntity = mPlayer;
			// 10 ticks is the half second over which the description says the extra speed fades.
			status.mTime = 10;
			status.run();
			mCharges--;
			putOnCooldown();
		}
		return true;
	}
}
