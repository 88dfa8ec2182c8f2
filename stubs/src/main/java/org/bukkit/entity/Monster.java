// Stand-in for the Bukkit API (org.bukkit.entity.Monster): only the members this plug-in calls.
package org.bukkit.entity;

public interface Monster extends Creature {
}
