/*
 * Registers the operator-only /reloadshards command, which has the shard manager reload its shards
 * and then tells every online player. Any sender, console included, may run it.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ShardReload 
{
    public static void register(Core plugin)
	{
		new CommandAPICommand("reloadshards")
				.withPermission(CommandPermission.OP)
                .executes((sender, args) ->
				{
					plugin.mShardManager.loadShards();
					Bukkit.broadcastMessage(ChatColor.GREEN + "All Shards reloaded!");
				})
				.register();
	}
}
