/*
 * Registers the operator-only /reloadtrades command, also reachable as /rtrades, which reloads
 * trades through the trade manager and then tells every online player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class TradeReload 
{
    public static void register(Core plugin)
	{
		new CommandAPICommand("reloadtrades")
				.withAliases("rtrades")
				.withPermission(CommandPermission.OP)
                .executes((sender, args) ->
				{
					plugin.mTradeManager.loadTrades();
					Bukkit.broadcastMessage(ChatColor.GREEN + "All trades reloaded!");
				})
				.register();
	}
}
