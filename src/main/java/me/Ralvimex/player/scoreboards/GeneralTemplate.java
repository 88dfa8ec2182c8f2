/*
 * Renders a player's character summary into the sidebar: name, level, XP, health, mana and a list
 * of timed status effects, written from score 16 downward after scores 0 to 16 are cleared.
 * canApply refuses the template when the player has no class data. getColor picks the colour of
 * the health and mana values from the fraction remaining.
 */
package me.Ralvimex.player.scoreboards;

import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;

public class GeneralTemplate extends SidebarTemplate {

	public GeneralTemplate() {
		this.mId = "general";
	}
	
	@Override
	public void apply(PlayerScoreboard manager) {
		Objective o = manager.mSidebar;
		o.setDisplayName(Utils.getColor("#66d4ff") + ChatColor.BOLD + "Your Information");
		Player player = manager.mPlayer;
		
		//Clear old scores
		for (int i = 0; i < 17; i++) {
			if (Utils.hasScoreTaken(o, i))
				manager.mScoreboard.resetScores(Utils.getEntryFromScore(o, i));
		}
		
		PlayerData data = manager.mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			
		//Setup general info
		int added = 16;
		String entry = ChatColor.GRAY + "Name: " + ChatColor.WHITE + player.getName();
		Utils.replaceScore(o, added--, entry);
		entry = ChatColor.GRAY + "Level: " + ChatColor.AQUA + (data.mClassData.mLevel);
		Utils.replaceScore(o, added--, entry);
		entry = ChatColor.GRAY + "XP: " + ChatColor.GREEN + data.getXP() + ChatColor.DARK_GREEN + "/" + ChatColor.GREEN + data.getXPUntilNext();
		Utils.replaceScore(o, added--, entry);
		// The two blank lines use different colour codes so the entries differ as strings and both
		// stay on the board.
		entry = ChatColor.WHITE + "";
		Utils.replaceScore(o, added--, entry);
		// When mBody is set, the health line shows 0 instead of the player's current health.
		if (data.mBody != null) {
			entry = ChatColor.RED + "Health: " + ChatColor.DARK_RED + "0" + "/" + data.mMaxHealth + " \u2764";
			Utils.replaceScore(o, added--, entry);
		} else {
			entry = ChatColor.RED + "Health: " + getColor(player.getHealth(), data.mMaxHealth, false) + Math.round(player.getHealth()) + "/" + data.mMaxHealth + " \u2764";
			Utils.replaceScore(o, added--, entry);
		}
		entry = ChatColor.AQUA + "Mana: " + getColor(data.getMana(), data.mMaxMana, true) + Math.round(data.getMana()) + "/" + data.mMaxMana + " \u2b50";
		Utils.replaceScore(o, added--, entry);
		entry = ChatColor.BLACK + "";
		Utils.replaceScore(o, added--, entry);
		List<TemporaryStatus> statusList = data.mStatuses;
		entry = ChatColor.GOLD + "Status Effects:";
		Utils.replaceScore(o, added--, entry);
		if (statusList.size() > 0) {
			int index = 0;
			for (TemporaryStatus status : data.mStatuses) {
				// Statuses with no time left are skipped and take no score.
				if (status.mTime > 0) {
					String name = status.mType.getChatColor() + status.mStatusName;
					// The 32-character limit includes the type's colour prefix. A longer name
					// keeps its first 31 characters plus an ellipsis.
					if (name.length() > 32) name = name.substring(0, 31) + "...";
					// Remaining time is divided by 20 and truncated, so 59 shows as 2s.
					entry = ChatColor.YELLOW + " - " + name + ": " + ChatColor.WHITE + (status.mTime / 20) + "s";
					Utils.replaceScore(o, added, entry);
					added--;
					index++;
					// When score 2 or lower is next and statuses remain, one slot is skipped and a
					// summary goes at score 1, counting every status in the list after those already shown.
					if (added <= 2 && index < data.mStatuses.size()) {
						added--;
						entry = ChatColor.GRAY + "  " + (data.mStatuses.size() - index) + " more Status Effects...";
						Utils.replaceScore(o, added, entry);
						break;
					}
				}
			}
		} else {
			entry = ChatColor.GRAY + " - None...";
			Utils.replaceScore(o, added--, entry);
		}
	}
	
	/**
	 * Returns the refusal message, or null when the player has class data.
	 */
	@Override
	public String canApply(Core plugin, Player player) {
		// The level and XP lines need a character.
		return plugin.mPlayerManager.getPlayerData(player.getUniqueId()).mClassData == null ? "You do not have a class selected!" : null;
	}
	
	public ChatColor getColor(double num, double max, boolean mana) {
		// The fraction of max selects the band. For example, 30 of 40 is 0.75 and gets green, or
		// aqua for mana. Fractions above 1 or below 0 fall through to white. So does a max of 0,
		// which gives an infinite or NaN fraction.
		double percent = num / max;
		if (percent <= 1.0 && percent >= 0.75) return mana ? ChatColor.AQUA : ChatColor.GREEN;
		else if (percent < 0.75 && percent >= 0.5) return mana ? ChatColor.DARK_AQUA : ChatColor.YELLOW;
		else if (percent < 0.5 && percent >= 0.25) return mana ? ChatColor.BLUE : ChatColor.GOLD;
		else if (percent < 0.25 && percent >= 0) return mana ? ChatColor.DARK_BLUE : ChatColor.RED;
		else return ChatColor.WHITE;
	}
}
