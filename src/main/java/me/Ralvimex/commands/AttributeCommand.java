/*
 * Registers /attributes, also available as /att, which opens the attribute menu for the calling
 * player. Non-player senders, and players with no class data yet, get a red message and no menu.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import java.util.LinkedHashMap;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.attributes.AttributeMenu;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

public class AttributeCommand {

    public static void register(Core plugin) {
        Map<String, Player> list = new LinkedHashMap<>();

        new CommandAPICommand("attributes")
            .withAliases("att")
            .executes((sender, args) -> {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "Only players can use this command!");
                    return;
                }
                Player player = (Player) sender;
                PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                // Class data must exist before the menu opens; it is null until the player selects
                // a class.
                if (data.mClassData == null) {
                    player.sendMessage(ChatColor.RED + "You cannot use this command until you select a class!");
                    return;
                }
                // Opens the menu through a static call with null as its third argument.
                AttributeMenu.openAttributeMenu(plugin, (Player) sender, null);
            }).register();
    }
}
