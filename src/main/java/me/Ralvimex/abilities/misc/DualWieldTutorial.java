/*
 * Teaches dual wielding through the dual_wield_tutorial quest entry. onPickup shows a title and a
 * chat instruction when the tutorial is given. onSwingOffHand moves the entry from 1 to 2 the
 * first time an uncancelled off-hand swing happens while the player data reports dual wielding.
 * With a last stage of 1, the tutorial is no longer given after that.
 */
package me.Ralvimex.abilities.misc;

import me.Ralvimex.Core;
import me.Ralvimex.events.PlayerSwingOffhandEvent;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

/**
 * Given while dual_wield_tutorial.stage is 1: teaches swinging a second weapon held in the off
 * hand, and completes (stage 2) on the first off-hand swing while dual wielding.
 */
public class DualWieldTutorial extends QuestTutorial {

	public DualWieldTutorial(Core plugin, Player player) {
		super(plugin, player, "dual_wield_tutorial", "stage", 1);
		mId = "Dual Wield Tutorial";
		mName = mId; mShortName = mId;
		mDescription = "TUTORIAL TIME";
	}

	@Override
	public void onPickup() {
		// Title timings are in ticks: 10 to fade in, 100 to stay (5 seconds), and 10 to fade out.
		mPlayer.sendTitle(ChatColor.GREEN + "-=[" + ChatColor.AQUA + "Dual Wielding" + ChatColor.GREEN + "]=-",
				ChatColor.YELLOW + "Hold a weapon in each hand", 10, 100, 10);
		FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "Hold a weapon in your main hand and another in your off hand, then "
				+ ChatColor.of("#78ff47") + "Right Click" + ChatColor.RESET + " to swing the off-hand weapon.");
	}

	@Override
	public boolean onSwingOffHand(PlayerSwingOffhandEvent event) {
		// A cancelled swing, or one made without a weapon in each hand, leaves the stage at 1.
		if (!event.isCancelled() && getStage(mPlayer) == 1
				&& mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId()).isDualWielding()) {
			advance(2, ChatColor.GREEN + "Excellent job! Each hand now attacks on its own.",
					"While dual wielding, each basic attack deals 55% of its damage.");
		}
		return true;
	}
}
