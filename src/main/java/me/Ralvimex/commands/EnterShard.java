/*
 * Registers the operator-only /entershard command, which sends the executing player into a shard
 * chosen by id. Tab completion lists the id of every shard the shard manager holds. The typed id
 * is looked up through the same manager. A match is passed to enterShard, and an unknown id
 * produces a red message in the shard message format.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.shards.Shard;
import me.Ralvimex.shards.ShardManager;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;

public class EnterShard {
    public static void register(Core plugin) {
        // entershard
        new CommandAPICommand("entershard")
                .withArguments(new StringArgument("shard").overrideSuggestions(commandSender -> {
                    // Rebuilt on each completion request, so shards added to the manager show up
                    // without re-registering.
                    String[] shards = new String[plugin.mShardManager.getShards().size()];
                    for (int i = 0; i < shards.length; i++) {
                        Shard shard = plugin.mShardManager.getShards().get(i);
                        shards[i] = shard.mId;
                    }
                    return shards;
                }))
                .withPermission(CommandPermission.OP)
                .executesPlayer((player, args) -> {
                    ShardManager shardManager = plugin.mShardManager;
                    // Returns null when no shard has this id, which selects the error branch
                    // below.
                    Shard shard = shardManager.getShard((String) args[0]);

                    if (shard != null) {
                        shardManager.enterShard(player, shard);
                    } else {
                        FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.RED + "Invalid Shard ID.");
                    }
                })
                .register();
    }
}
