/*
 * Registers /class, also available as /cl, which opens a fresh ClassMenu at its character menu for
 * the calling player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import java.util.LinkedHashMap;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.classes.ClassMenu;

import org.bukkit.entity.Player;

public class ClassCommand {

    public static void register(Core plugin) {

        Map<String, Player> list = new LinkedHashMap<>();

        new CommandAPICommand("class")
        .withAliases("cl")
        .executesPlayer((player, args) -> {
            ClassMenu classMenu = new ClassMenu(plugin, player);
            classMenu.openCharacterMenu();
        }).register();
    }
}
