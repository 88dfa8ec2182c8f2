// Stand-in for the Bukkit API (org.bukkit.entity.Mob): only the members this plug-in calls.
package org.bukkit.entity;

import org.bukkit.loot.Lootable;

public interface Mob extends LivingEntity, Lootable {
    void setTarget(LivingEntity target);

    LivingEntity getTarget();
}
