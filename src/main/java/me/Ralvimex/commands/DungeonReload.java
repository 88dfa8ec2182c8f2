/*
 * Registers the operator-only /reloaddungeons command, which reloads rooms and dungeons through
 * the dungeon manager and then tells every online player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class DungeonReload {
    public static void register(Core plugin) {
        // reloaddungeons
        new CommandAPICommand("reloaddungeons")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mDungeonManager.loadDungeons();
                    // The broadcast goes to all online players, not only the sender, so everyone
                    // learns that room and dungeon definitions changed.
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All rooms and dungeons reloaded!");
                })
                .register();
    }
}
