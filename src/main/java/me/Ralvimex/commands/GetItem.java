/*
 * Registers the operator-only /getitem command, with aliases gitem and gi, which passes a search
 * keyword to the item manager. The manager's findItems does the search and reports results to the
 * player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.GreedyStringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.items.ItemManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class GetItem {
    public static void register(Core plugin) {
        // getitem
        new CommandAPICommand("getitem")
                .withArguments(new GreedyStringArgument("item_name"))
                .withAliases("gitem", "gi")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    if (sender instanceof Player) {
                        Player player = (Player) sender;

                        // GreedyStringArgument captures the rest of the line, spaces included, as
                        // one argument; the loop concatenates every argument with no separator.
                        String name = "";
                        for (int i = 0; i < args.length; i++) {
                            name += args[i];
                        }

                        player.sendMessage(ChatColor.YELLOW + "Finding items under the keyword '" + name + "'...");
                        ItemManager iManager = plugin.mItemManager;
                        iManager.findItems(player, name);
                    }
                })
                .register();
    }
}
