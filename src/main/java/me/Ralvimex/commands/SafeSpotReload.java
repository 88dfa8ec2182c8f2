/*
 * Registers the operator-only /reloadsafespots command, which has the death manager reload its
 * safe spots and then tells every online player. Any sender, console included, may run it.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class SafeSpotReload
{
    public static void register(Core plugin)
	{
		new CommandAPICommand("reloadsafespots")
				.withPermission(CommandPermission.OP)
                .executes((sender, args) ->
				{
					plugin.mDeathManager.loadSafeSpots();
					Bukkit.broadcastMessage(ChatColor.GREEN + "All safe spots reloaded!");
				})
				.register();
	}
}
