/*
 * Registers an operator-only command, reloadtrades with alias rtrades, that has the plugin's trade
 * manager reload its trades and then tells the whole server.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadTrades {
    public static void register(Core plugin) {
        new CommandAPICommand("reloadtrades").withAliases("rtrades")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mTradeManager.loadTrades();
                    // Goes to every online player, not just the sender.
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All trades reloaded!");
                }).register();
    }
}
