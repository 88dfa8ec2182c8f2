/*
 * Registers an operator-only "refreshchunks" command taking a radius, which resends a map-chunk
 * packet for each chunk that Utils.getChunks returns around the player's current chunk. Packets go
 * only to the player who ran the command, so other players' views are untouched.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.IntegerArgument;

import java.util.LinkedHashMap;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_16_R2.PacketPlayOutMapChunk;

import org.bukkit.Chunk;
import org.bukkit.craftbukkit.v1_16_R2.CraftChunk;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;

public class RefreshChunks {
	
	public static void register(Core plugin) {
		new LinkedHashMap<>();
		new CommandAPICommand("refreshchunks")
			.withPermission(CommandPermission.OP)
			.withArguments(
				new IntegerArgument("radius")
			)
			.executesPlayer((player, args) -> {
				// Arguments arrive in withArguments order, so index 0 is the radius.
				int radius = (int) args[0];
				
				List<Chunk> chunks = Utils.getChunks(player.getChunk(), radius);
				
				for (Chunk chunk : chunks) {

					((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 65535));
				}
				
				// Sent after every packet has been queued, echoing the requested radius.
				FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.GREEN + "Chunks within " + radius + " chunks of you have been refreshed!");
			})
			.register();
	}
}
