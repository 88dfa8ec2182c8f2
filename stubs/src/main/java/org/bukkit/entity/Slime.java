// Stand-in for the Bukkit API (org.bukkit.entity.Slime): a slime.
package org.bukkit.entity;

public interface Slime extends Mob {
}
