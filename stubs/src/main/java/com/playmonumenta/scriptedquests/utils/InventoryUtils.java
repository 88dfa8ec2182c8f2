// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.utils.InventoryUtils): gives items to a
// player; what does not fit is dropped at the player's feet.
package com.playmonumenta.scriptedquests.utils;

import java.util.Collection;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class InventoryUtils {
	public static void giveItems(Player player, Collection<ItemStack> items, boolean silent) {
		for (ItemStack item : items) {
			if (item == null) {
				continue;
			}
			for (ItemStack left : player.getInventory().addItem(item.clone()).values()) {
				player.getWorld().dropItem(player.getLocation(), left);
			}
		}
		if (!silent) {
			player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.0f);
		}
	}
}
