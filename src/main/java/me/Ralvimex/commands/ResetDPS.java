/*
 * Registers a player-only command, resetdps, that clears the damage recorder held in the caller's
 * player data, then confirms the reset with a green chat message and a sound.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.Sound;

public class ResetDPS {
    public static void register(Core plugin) {
        new CommandAPICommand("resetdps")
                .executesPlayer((player, args) -> {
                    PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    data.mDamageRecorder.reset();
                    // The &a code is turned into the green colour before the message is sent.
                    FormattedMessage.sendMessage(player, MessageFormat.INFO, ChatColor.translateAlternateColorCodes('&', "&aDPS Recorder reset!"));
                    // Played at the player's own location with volume 2.0 and pitch 1.5.
                    player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 2.0f, 1.5f);
                }).register();
    }
}
