// Stand-in for the Bukkit API (org.bukkit.loot.LootTable): only the members this plug-in calls.
package org.bukkit.loot;

import java.util.Collection;
import java.util.Random;

import org.bukkit.Keyed;
import org.bukkit.inventory.ItemStack;

public interface LootTable extends Keyed {
	Collection<ItemStack> populateLoot(Random random, LootContext context);
}
