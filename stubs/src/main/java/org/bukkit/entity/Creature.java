// Stand-in for the Bukkit API (org.bukkit.entity.Creature): only the members this plug-in calls.
package org.bukkit.entity;

public interface Creature extends Mob {
}
