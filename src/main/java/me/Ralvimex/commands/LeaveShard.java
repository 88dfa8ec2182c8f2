/*
 * Registers the operator-only /leaveshard command, which takes the executing player out of the
 * shard instance they are in. It passes along the boolean abandon argument.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.BooleanArgument;

import me.Ralvimex.Core;
import me.Ralvimex.shards.ShardInstance;

public class LeaveShard {
    public static void register(Core plugin) {
        // leaveshard
        new CommandAPICommand("leaveshard")
                .withAliases("leaveshard")
                .withPermission(CommandPermission.OP)
                .withArguments(new BooleanArgument("abandon"))
                .executesPlayer((player, args) -> {
                    // The manager returns the player's current instance, or null if they are in
                    // none; in that case nothing happens and no message is sent.
                    ShardInstance shardInstance = plugin.mShardManager.getShard(player);
                    if (shardInstance != null) {
                        // Passes the abandon flag as given and true for the third parameter.
                        shardInstance.removePlayer(player, (Boolean) args[0], true);
                    }
                })
                .register();
    }
}
