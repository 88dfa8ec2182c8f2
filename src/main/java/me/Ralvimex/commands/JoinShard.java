/*
 * Registers the operator-only /joinshard command, which takes a target player, asks the plugin's
 * shard manager for that player's shard and adds the sender to it.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.PlayerArgument;

import me.Ralvimex.Core;
import me.Ralvimex.shards.ShardInstance;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class JoinShard {

	public static void register(Core plugin) {
		new CommandAPICommand("joinshard")
			.withArguments(new PlayerArgument("player"))
			.withPermission(CommandPermission.OP)
			.executesPlayer((player, args) -> {
				// args[0] holds the value parsed by the single PlayerArgument, so casting it to
				// Player holds.
				ShardInstance shard = plugin.mShardManager.getShard((Player) args[0]);
				if (shard != null) {
					shard.addPlayer(player);
				} else {
					FormattedMessage.sendMessage(player, MessageFormat.SHARD, ChatColor.RED + "That player is not in a Shard!");
				}
			})
			.register();
	}
}
