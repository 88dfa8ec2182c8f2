/*
 * Registers the operator-only /reloadnpcs command, alias rnpcs, which reloads NPCs through the NPC
 * manager and tells every online player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class NPCReload {
    public static void register(Core plugin) {
        // reloadnpcs
        new CommandAPICommand("reloadnpcs")
                .withAliases("rnpcs")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    plugin.mNPCManager.loadNPCs();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All NPCs reloaded!");
                })
                .register();
    }
}
