/*
 * Registers the op-only /reloadaltars command, also available as /raltars, which reloads altars
 * through the enchantment manager.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import java.util.LinkedHashMap;
import java.util.Map;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AltarReload {

    public static void register(Core plugin) {
        CommandPermission op = CommandPermission.OP;

        Map<String, Player> camera = new LinkedHashMap<>();

        new CommandAPICommand("reloadaltars")
            .withAliases("raltars")
            .withPermission(op)
            .executes((sender, args) -> {
                // The reload runs before the broadcast, and the confirmation goes to every online
                // player, not just the sender.
                plugin.mEnchantmentManager.loadAltars();
                Bukkit.broadcastMessage(ChatColor.GREEN + "All altars reloaded!");
            }).register();

    }
}
