/*
 * Registers the operator-only /reloadhandbook command, alias rhandbook, which reloads handbook
 * entries and tells every online player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class HandbookReload {
    public static void register(Core plugin) {
        // reloadhandbook
        new CommandAPICommand("reloadhandbook")
                .withAliases("rhandbook")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Reloads through the handbook manager, the same store that /learnhandbook
                    // reads from for its suggestions and lookups.
                    plugin.mHandbookManager.loadEntries();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All handbook entries reloaded!");
                })
                .register();
    }
}
