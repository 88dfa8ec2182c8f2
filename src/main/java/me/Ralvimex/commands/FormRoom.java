package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.dungeons.DoorDirection;

import org.bukkit.entity.Player;

/**
 * Operator command taking a room id, an entrance index and a door direction.
 */
public class FormRoom {
    public static void register(Core plugin) {
        // formroom
        new CommandAPICommand("formroom")
                .withArguments(new StringArgument("room_id"))
                .withArguments(new IntegerArgument("entrance_index"))
                .withArguments(new StringArgument("direction").overrideSuggestions(commandSender -> {
                    // Suggests every DoorDirection constant by its toString form, so the list
                    // follows the enum automatically.
                    String[] filters = new String[DoorDirection.values().length];
                    for (int i = 0; i < DoorDirection.values().length; i++) {
                        DoorDirection dir = DoorDirection.values()[i];
                        filters[i] = dir.toString();
                    }
                    return filters;
                }))
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                    }
                })
                .register();
    }
}
