package me.Ralvimex.player.scoreboards;

import me.Ralvimex.Core;

import org.bukkit.entity.Player;

/**
 * One layout of the sidebar, chosen by its id with /sidebar.
 */
public abstract class SidebarTemplate {

	public String mId;

	/**
	 * Draws this layout on the board's sidebar objective.
	 */
	public abstract void apply(PlayerScoreboard board);

	/**
	 * Returns why the player cannot use this layout now, or null if they can.
	 */
	public String canApply(Core plugin, Player player) {
		return null;
	}
}
