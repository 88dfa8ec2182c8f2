// Stand-in for the Bukkit API (org.bukkit.block.Chest): only the members this plug-in calls.
package org.bukkit.block;

import org.bukkit.loot.Lootable;

public interface Chest extends Container, Lootable {
}
