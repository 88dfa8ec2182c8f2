/*
 * Registers the operator-only /reloadlootchests command, alias rlootchests, which reloads loot
 * chests and tells every online player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class LootChestReload {
    public static void register(Core plugin) {
        // reloadlootchests
        new CommandAPICommand("reloadlootchests")
                .withAliases("rlootchests")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // The reload goes through the loot chest manager.
                    plugin.mLootChestManager.loadLootChests();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All loot chests reloaded!");
                })
                .register();
    }
}
