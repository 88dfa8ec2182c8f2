// Stand-in for the Bukkit API (org.bukkit.inventory.Recipe): only the members this plug-in calls.
package org.bukkit.inventory;

public interface Recipe {
	ItemStack getResult();
}
