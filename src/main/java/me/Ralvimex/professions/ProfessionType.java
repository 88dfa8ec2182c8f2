package me.Ralvimex.professions;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * The crafting professions. The constant name is the key in player files and recipe files.
 */
public enum ProfessionType {
	ALCHEMY("Alchemy"),
	BLACKSMITHING("Blacksmithing"),
	COOKING("Cooking");

	private final String mName;

	ProfessionType(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Starts the profession at level 1 with its default recipes. Does nothing if already known.
	 */
	public void learnProfession(Core plugin, Player player) {
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		if (data.getProfessionData(this) != null) {
			FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You already know " + mName + "!");
			return;
		}
		data.getProfessions().put(this, new ProfessionData(this));
		plugin.mRecipeManager.learnDefaults(player, this);
		FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.GREEN + "You have learned the " + ChatColor.YELLOW + mName + ChatColor.GREEN + " profession!");
		player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1.25f);
	}
}
