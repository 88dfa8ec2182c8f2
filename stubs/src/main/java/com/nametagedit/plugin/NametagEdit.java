// Stand-in for the NametagEdit plug-in (com.nametagedit.plugin.NametagEdit): name tag prefixes. A player's
// prefix and suffix go on a scoreboard team of their own (named after them) on the main scoreboard, as the plug-in does.
package com.nametagedit.plugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

import com.nametagedit.plugin.api.INametagApi;

public class NametagEdit {
	private static final INametagApi API = new INametagApi() {
		@Override
		public void setPrefix(Player player, String prefix) {
			team(player).setPrefix(prefix);
		}

		@Override
		public void setSuffix(Player player, String suffix) {
			team(player).setSuffix(suffix);
		}

		private Team team(Player player) {
			Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
			String name = ("NTE" + player.getName()).substring(0, Math.min(16, 3 + player.getName().length()));
			Team team = board.getTeam(name);
			if (team == null) {
				team = board.registerNewTeam(name);
			}
			team.addEntry(player.getName());
			return team;
		}
	};

	public static INametagApi getApi() {
		return API;
	}
}
