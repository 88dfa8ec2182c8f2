// Stand-in for the Bukkit API (org.bukkit.entity.Trident): only the members this plug-in calls.
package org.bukkit.entity;

public interface Trident extends AbstractArrow {
}
