// Stand-in for the Bukkit API (org.bukkit.entity.Boat): only the members this plug-in calls.
package org.bukkit.entity;

public interface Boat extends Vehicle {
}
