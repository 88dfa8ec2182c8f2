/*
 * Registers the operator-only /mainscoreboard command, which switches the executing player's view
 * to the server's main scoreboard.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class MainScoreboard {
    public static void register(Core plugin) {
        // mainscoreboard
        new CommandAPICommand("mainscoreboard")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Non-player senders get nothing, since only players have a scoreboard to set.
                    if (sender instanceof Player) {
                        Player player = (Player)sender;
                        // The main scoreboard replaces the player's current one, so the message
                        // tells them to relog to get the custom scoreboards back.
                        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                        player.sendMessage(ChatColor.GREEN + "Scoreboard set back to the Main Minecraft Scoreboard. To get back the custom scoreboards, you will need to relog.");
                    }
                })
                .register();
    }
}
