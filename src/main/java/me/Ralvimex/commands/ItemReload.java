/*
 * Registers the operator-only /reloaditems command, alias ritems, which reloads recipes,
 * modifiers, modifier groups and items, then builds recipes and tells every online player.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import java.util.LinkedHashMap;
import java.util.Map;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ItemReload {
    public static void register(Core plugin) {
        // reloaditems
        Map<String, String> modifierCategories = new LinkedHashMap<>();

        new CommandAPICommand("reloaditems")
                .withAliases("ritems")
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Steps run in a fixed order: recipe definitions first, then modifiers,
                    // modifier groups and items, and constructRecipes only after the items are
                    // loaded again.
                    plugin.mRecipeManager.loadRecipes();
                    plugin.mItemManager.loadModifiers();
                    plugin.mItemManager.loadModifierGroups();
                    plugin.mItemManager.loadItems();
                    plugin.mRecipeManager.constructRecipes();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "All items, modifiers, and recipes reloaded!");
                })
                .register();
    }
}
