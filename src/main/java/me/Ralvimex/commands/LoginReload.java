/*
 * Registers the operator-only /reloadlogins command, which reloads class logins through the login
 * manager and tells every online player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class LoginReload {
    public static void register(Core plugin) {
        // reloadlogins
        new CommandAPICommand("reloadlogins")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mLoginManager.loadClassLogins();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All Class Logins reloaded!");
                })
                .register();
    }
}
