/*
 * Replaces the server's stock help command with a /help that prints a fixed list of player
 * commands and short descriptions. It has no permission requirement.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPI;
import dev.jorel.commandapi.CommandAPICommand;

import me.Ralvimex.Core;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Help {
    /**
     * Each line reads "/command - description", with the command in green and the description in
     * yellow.
     */
    public static void sendCommandLine(Player player, String commandArgs, String description) {
        player.sendMessage(ChatColor.GREEN + commandArgs + " - " + ChatColor.YELLOW + description);
    }

    public static void register(Core plugin) {
        // Removes bukkit:help first, with force set to true, so that "help" resolves to the
        // command registered below.
        CommandAPI.unregister("bukkit:help", true);

        // help
        new CommandAPICommand("help")
                .executes((sender, args) -> {
                    // The list goes only to players; the console gets no output.
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        player.sendMessage(ChatColor.AQUA + "Commands:");
                        sendCommandLine(player, "/attributes", "Opens up the Attribute Menu. Serves as a short cut instead of going through the Character Menu");
                        sendCommandLine(player, "/class", "Opens up your class character menu, allowing you to choose another character to play. You can also use this command to manually save your data.");
                        sendCommandLine(player, "/help", "Shows this Help Chat");
                        sendCommandLine(player, "/itemlock", "Locks/Unlocks the item that you are currently holding. You cannot drop locked items.");
                        sendCommandLine(player, "/party", "The base party command. Allows you to invite players for parties");
                        sendCommandLine(player, "/playtime", "Shows your total play time on this character");
                        sendCommandLine(player, "/sidebar", "Allows you to alternate between sidebars to show various information for you.");
                        sendCommandLine(player, "/sit", "Sits down on the block you're standing on. You can Sneak to stop sitting.");
                    }
                })
                .register();
    }
}
