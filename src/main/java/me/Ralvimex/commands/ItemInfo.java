/*
 * Registers the player-only /iteminfo command, which checks the item in the sender's main hand,
 * resolves it through Utils.getRPGItem and replies with its RPG item ID or a warning.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemInfo {

	public static void register() {
		new CommandAPICommand("iteminfo")
			.executesPlayer((player, args) -> {
				ItemStack item = player.getInventory().getItemInMainHand();

				// An empty main hand reads as AIR and gets a plain red chat line instead of a
				// formatted message.
				if (item.getType() != Material.AIR) {
					RPGItem rpgItem = Utils.getRPGItem(item);

					// Null means the stack maps to no RPG item.
					if (rpgItem != null) {
						FormattedMessage.sendMessage(player, MessageFormat.INFO, ChatColor.GREEN + "RPG Item ID: " + ChatColor.WHITE + rpgItem.mId);
					} else {
						FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "That is not a valid RPG Item!");
					}
				} else {
					player.sendMessage(ChatColor.RED + "Invalid item!");
				}
			})
			.register();
	}
}
