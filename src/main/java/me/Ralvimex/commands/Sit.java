/*
 * Registers /sit, which seats a player at their current location through a new Seat, but only
 * while they are standing on the ground. A player in the air gets a message instead, and
 * non-player senders are ignored.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import me.Ralvimex.Core;
import me.Ralvimex.player.Seat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Sit
{
    public static void register(Core plugin)
    {
        new CommandAPICommand("sit")
            .executes((sender, args) ->
            {
                if (sender instanceof Player player)
                {
                    if (player.isOnGround())
                    {
                        Seat seat = new Seat(plugin, player, player.getLocation());
                        seat.sit();
                    }
                    else
                        player.sendMessage(ChatColor.RED + "You tried to sit on nothing. It was ineffective...");
                }
            })
            .register();
    }
}
