/*
 * Registers the operator-only /reloadeffects command, also reachable as /effects, which reloads
 * status effects through the status manager and then broadcasts a notice to all online players.
 * Any sender may run it.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

/*
    Command for reloading Status effects.
 */

public class StatusEffectReload
{
    public static void register(Core plugin)
	{
		new CommandAPICommand("reloadeffects")
				.withAliases("effects")
				.withPermission(CommandPermission.OP)
                .executes((sender, args) ->
				{
					plugin.mStatusManager.loadStatuses();
					Bukkit.broadcastMessage(ChatColor.GREEN + "All Status Effects reloaded!");
				})
				.register();
	}
}
