/*
 * Fills the sidebar with the player's active status effects, after clearing scores 0 to 16.
 */
package me.Ralvimex.player.statuseffects;

import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.scoreboards.SidebarTemplate;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.scoreboard.Objective;

/**
 * Sidebar listing the player's active status effects with their remaining seconds, from score 16
 * downward.
 */
public class StatusTemplate extends SidebarTemplate {

	public StatusTemplate() {
		mId = "statuses";
	}

	@Override
	public void apply(PlayerScoreboard board) {
		Objective o = board.mSidebar;
		o.setDisplayName(Utils.getColor("#00ff91") + ChatColor.BOLD + "Status Effects");

		for (int i = 0; i < 17; i++) {
			if (Utils.hasScoreTaken(o, i))
				board.mScoreboard.resetScores(Utils.getEntryFromScore(o, i));
		}

		PlayerData data = board.mPlugin.mPlayerManager.getPlayerData(board.mPlayer.getUniqueId());
		int score = 16;
		for (TemporaryStatus status : data.mStatuses) {
			if (status.mTime <= 0) continue;
			// Scores 16 to 2 take at most 15 statuses; a 16th active one finds score at 1 and
			// shows "..." there instead.
			if (score <= 1) {
				Utils.replaceScore(o, 1, ChatColor.GRAY + "...");
				break;
			}
			// mTime is in ticks and is divided down to whole seconds, so 59 ticks shows 2s.
			Utils.replaceScore(o, score--, status.mType.getChatColor() + status.getStatusName() + ": " + ChatColor.WHITE + (status.mTime / 20) + "s");
		}
		// A score still at 16 means no status was written.
		if (score == 16) {
			Utils.replaceScore(o, score, ChatColor.GRAY + "" + ChatColor.ITALIC + "None...");
		}
	}
}
