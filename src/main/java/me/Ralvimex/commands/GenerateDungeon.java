/*
 * Registers the operator-only /generatedungeon command, which starts generating a new instance of
 * a dungeon chosen by id for the executing player. Tab completion lists the id of every dungeon in
 * the dungeon manager. The typed id is looked up in the same manager. A match is announced by
 * display name and handed to generateInstance, and an unknown id gets a red error.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.dungeons.rework.Dungeon;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class GenerateDungeon {
    public static void register(Core plugin) {
        // generatedungeon
        new CommandAPICommand("generatedungeon")
                .withArguments(new StringArgument("dungeon_id").overrideSuggestions(commandSender -> {
                    // The list is fetched once and reused for both its size and its elements.
                    List<Dungeon> dungeons = plugin.mDungeonManager.getDungeons();
                    String[] targets = new String[dungeons.size()];
                    for (int i = 0; i < targets.length; i++) {
                        targets[i] = dungeons.get(i).mId;
                    }
                    return targets;
                }))
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Only players get a result; other senders get no reply.
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        Dungeon dungeon = plugin.mDungeonManager.getDungeon((String) args[0]);

                        if (dungeon != null) {
                            // Sent before generation begins, so the player sees it even if
                            // generation then fails.
                            player.sendMessage(ChatColor.GREEN + "Attempting to generate dungeon " + dungeon.mDisplayName + ". Moment of truth...");
                            dungeon.generateInstance(player);
                        } else {
                            player.sendMessage(ChatColor.RED + "Invalid Dungeon.");
                        }
                    }
                })
                .register();
    }
}
