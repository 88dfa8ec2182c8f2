/*
 * Registers the operator-only /reloadspawners command, also reachable as /rspawners, which reloads
 * spawners through the spawner manager and then tells every online player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class SpawnerReload
{
    public static void register(Core plugin)
	{
		new CommandAPICommand("reloadspawners")
				.withAliases("rspawners")
				.withPermission(CommandPermission.OP)
                .executes((sender, args) ->
				{
					plugin.mSpawnerManager.loadSpawners();
					Bukkit.broadcastMessage(ChatColor.GREEN + "All spawners reloaded!");
				})
				.register();
	}
}
