/*
 * Registers /spells, also reachable as /sp, which opens the spell main menu for a player who has
 * chosen a class. A console sender is turned away with a message, and a player without class data
 * is told to select a class first.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import java.util.LinkedHashMap;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.classes.SpellMenu;
import me.Ralvimex.player.PlayerData;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

/*
    Command for spells
 */

public class SpellCommand
{
    public static void register(Core plugin)
	{
		Map<String[], String> referenceLines = new LinkedHashMap<>();

		new CommandAPICommand("spells")
				.withAliases("sp")
                .executes((sender, args) ->
				{
					// Unlike most commands here, a non-player sender gets an explicit reply.
					if (!(sender instanceof Player))
					{
						sender.sendMessage(ChatColor.RED + "Only players can use this command!");
						return;
					}
					Player player = (Player) sender;

					PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
					if (data.mClassData == null)
					{
						player.sendMessage(ChatColor.RED + "You cannot use this command until you select a class!");
						return;
					}
					else
					{
						SpellMenu.openMainMenu(plugin, player, null);
					}
				})
			.register();
	}
	
}
