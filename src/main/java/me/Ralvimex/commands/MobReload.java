/*
 * Registers the operator-only /reloadmobs command, alias rmobs, which reloads mob abilities and
 * then mobs and tells every online player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class MobReload {
    public static void register(Core plugin) {
        // reloadmobs
        new CommandAPICommand("reloadmobs")
                .withAliases("rmobs")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Abilities are reloaded before the mob definitions, and this order is kept
                    // each time the command runs.
                    plugin.mMobManager.loadMobAbilities();
                    plugin.mMobManager.loadMobs();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All mobs and mob abilities reloaded!");
                })
                .register();
    }
}
