// Stand-in for the Bukkit API (org.bukkit.entity.CaveSpider): only the members this plug-in calls.
package org.bukkit.entity;

public interface CaveSpider extends Spider {
}
