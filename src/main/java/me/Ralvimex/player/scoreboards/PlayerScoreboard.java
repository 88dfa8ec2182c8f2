package me.Ralvimex.player.scoreboards;

import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.parties.PartyTemplate;
import me.Ralvimex.player.quests.QuestTemplate;
import me.Ralvimex.player.statuseffects.StatusTemplate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Holds one player's own scoreboard and its sidebar objective, drawn by the selected template.
 */
public class PlayerScoreboard {
	
	//Possible Sidebar Templates
	public static final List<SidebarTemplate> TEMPLATE_LIST = Arrays.asList(
			new PartyTemplate(),
			new QuestTemplate(),
			new GeneralTemplate(),
			new CooldownTemplate(),
			new StatusTemplate());
	
	//Information for the player, the scoreboard core plugin object, and the scoreboard object
	public final Core mPlugin;
	public final Player mPlayer;
	public final Scoreboard mScoreboard;
	
	//Objective objects used to render the scoreboard
	public Objective mSidebar;
	private boolean mUnregistered = false;
	
	//The current sidebar template
	public SidebarTemplate mTemplate;
	
	public PlayerScoreboard(Core plugin, Player player) {
		this.mPlugin = plugin;
		this.mPlayer = player;
		// Each player gets a new scoreboard, so sidebar lines are never shared between players.
		this.mScoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
		this.mPlayer.setScoreboard(this.mScoreboard);
	}
	
	/**
	 * Updates the scoreboard by un-registering and clearing objectives if there is no template. 
	 * Otherwise will render the current template structure.
	 */
	public void updateScoreboard() {
		if (this.mTemplate == null) {
			// Unregisters only if the objective is still on this scoreboard; mUnregistered makes
			// the next render register a fresh one, as an unregistered objective cannot be used
			// again.
			if (this.mSidebar != null && !this.mUnregistered && this.mScoreboard.getObjective(this.mSidebar.getName()) != null) {
				this.mSidebar.unregister();
				this.mUnregistered = true;
			}
			this.mScoreboard.clearSlot(DisplaySlot.SIDEBAR);
		} else {
			if (this.mSidebar == null || this.mUnregistered) {
				// Registers only when there is no live objective, so the fixed name "sidebar" is
				// never registered twice.
				this.mSidebar = this.mScoreboard.registerNewObjective("sidebar", "dummy", "Sidebar");
				this.mUnregistered = false;
			}
			this.mSidebar.setDisplaySlot(DisplaySlot.SIDEBAR);
			this.mTemplate.apply(this);
		}
	}
}
