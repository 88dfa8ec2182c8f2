package me.Ralvimex.items.types;

import me.Ralvimex.Core;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * An item that does something when right clicked. fail tells the player why nothing happened.
 */
public interface RPGUsable {

	void use(ItemStack item, Core plugin, Player player);

	void fail(Player player, String reason);
}
