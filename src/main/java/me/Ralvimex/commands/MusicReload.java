/*
 * Registers the operator-only /reloadmusic command, which reloads music tracks and then music
 * packs and tells every online player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class MusicReload {
    public static void register(Core plugin) {
        // reloadmusic
        new CommandAPICommand("reloadmusic")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Tracks are reloaded before the packs, in this fixed order.
                    plugin.mMusicManager.loadMusic();
                    plugin.mMusicManager.loadMusicPacks();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All Music and Music Packs reloaded!");
                })
                .register();
    }
}
