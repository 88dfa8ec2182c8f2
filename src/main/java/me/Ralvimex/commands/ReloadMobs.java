/*
 * Registers an operator-only "reloadmobs" command, alias "rmobs", that reloads skin packs, mob
 * abilities and mobs through the plugin's mob manager in that order, then broadcasts a
 * confirmation.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import me.Ralvimex.Core;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ReloadMobs {
	
	public static void register(Core plugin) {
		new CommandAPICommand("reloadmobs")
			.withAliases("rmobs")
			.withPermission(CommandPermission.OP)
			.executes((sender, args) -> {
				plugin.mMobManager.loadSkinPacks();
				plugin.mMobManager.loadMobAbilities();
				plugin.mMobManager.loadMobs();

				Bukkit.broadcastMessage(ChatColor.GREEN + "All skins, mobs, and mob abilities reloaded!");
			})
			.register();
	}
}
