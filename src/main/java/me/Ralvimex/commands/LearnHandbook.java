/*
 * Registers the operator-only /learnhandbook command, which marks a handbook entry chosen by id as
 * learned for the executing player. Tab completion lists the id of every entry in the handbook
 * manager. The typed id is looked up in the same manager. A found entry is passed to learnEntries
 * and confirmed, while an unknown id gets a red "not found" reply.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.player.handbook.HandbookEntry;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class LearnHandbook {
    public static void register(Core plugin) {
        // learnhandbook
        new CommandAPICommand("learnhandbook")
                .withArguments(new StringArgument("handbook_id").overrideSuggestions(commandSender -> {
                    // Built from the manager's current entries on each request, so a
                    // /reloadhandbook changes the suggestions straight away.
                    String[] targets = new String[plugin.mHandbookManager.getEntries().size()];
                    for (int i = 0; i < targets.length; i++) {
                        HandbookEntry entry = plugin.mHandbookManager.getEntries().get(i);
                        targets[i] = entry.mId;
                    }
                    return targets;
                }))
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Non-player senders get no reply.
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        // Returns null for an unknown id, which selects the "not found" message.
                        HandbookEntry entry = plugin.mHandbookManager.getEntry((String) args[0]);

                        if (entry != null) {
                            // Learning goes through the manager with the single entry found above.
                            plugin.mHandbookManager.learnEntries(player, entry);
                            player.sendMessage(ChatColor.GREEN + "Entry discovered!");
                        } else {
                            player.sendMessage(ChatColor.RED + "Entry not found...");
                        }
                    }
                })
                .register();
    }
}
