// Stand-in for the Bukkit API (org.bukkit.loot.Lootable): only the members this plug-in calls.
package org.bukkit.loot;

public interface Lootable {
	void setLootTable(LootTable table);

	LootTable getLootTable();
}
