package me.Ralvimex.utils;

import org.bukkit.entity.Player;

/**
 * Sends chat lines that start with a MessageFormat prefix.
 */
public class FormattedMessage {

	public static void sendMessage(Player player, MessageFormat format, String message) {
		player.sendMessage(format.getPrefix() + message);
	}
}
