/*
 * Registers the operator-only /formroom command, which builds one dungeon room in the player's
 * world so that a chosen door of the room sits beside the player. The player gives a room id, the
 * index of the door to use as the entrance and a direction. The direction is matched against the
 * DoorDirection constants. The room's origin is then computed from the player's block, the
 * direction offset and the door's position, and Dungeon.place builds it there.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.ArrayList;

import me.Ralvimex.Core;
import me.Ralvimex.dungeons.DoorDirection;
import me.Ralvimex.dungeons.rework.Dungeon;
import me.Ralvimex.dungeons.rework.DungeonRoom;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class FormRoom {
    public static void register(Core plugin) {
        // formroom
        new CommandAPICommand("formroom")
                .withArguments(new StringArgument("room_id"))
                .withArguments(new IntegerArgument("entrance_index"))
                .withArguments(new StringArgument("direction").overrideSuggestions(commandSender -> {
                    // Suggests the toString form of each DoorDirection constant, the same form the
                    // execution code compares against.
                    String[] filters = new String[DoorDirection.values().length];
                    for (int i = 0; i < DoorDirection.values().length; i++) {
                        DoorDirection dir = DoorDirection.values()[i];
                        filters[i] = dir.toString();
                    }
                    return filters;
                }))
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Non-player senders are ignored without a message.
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        // Places the room with its entrance beside the player's block on the given
                        // side, as generation joins a room to an open door facing that way.
                        DungeonRoom room = plugin.mDungeonManager.getRoom((String) args[0]);
                        DoorDirection dir = null;
                        // Case-insensitive match over all constants; dir stays null when nothing
                        // matches, and a later match would overwrite an earlier one.
                        for (DoorDirection d : DoorDirection.values()) {
                            if (d.toString().equalsIgnoreCase((String) args[2])) {
                                dir = d;
                            }
                        }

                        if (room != null && dir != null) {
                            DungeonRoom.Door door = room.mDoors.get((int) args[1]);
                            Block at = player.getLocation().getBlock();
                            // The origin is chosen so that origin plus the door's mPos equals the
                            // player's block shifted by the direction: with the block at
                            // (10,64,20), mX=1, mZ=0 and mPos (2,0,5), the origin is (9,64,15) and
                            // the door lands at (11,64,20). The two lists passed are new and
                            // empty.
                            Dungeon.place(room, new int[] { at.getX() + dir.mX - door.mPos[0], at.getY() - door.mPos[1], at.getZ() + dir.mZ - door.mPos[2] }, door, player.getWorld(), new ArrayList<>(), new ArrayList<>());
                            player.sendMessage(ChatColor.GREEN + "Formed the room " + room.mId + ".");
                        } else {
                            // Shown for an unknown room id and for an unmatched direction alike.
                            player.sendMessage(ChatColor.RED + "Invalid Room.");
                        }
                    }
                })
                .register();
    }
}
