// Stand-in for the Bukkit API (org.bukkit.Chunk): only the members this plug-in calls.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    Entity[] getEntities();

    boolean isLoaded();

    void setForceLoaded(boolean forced);
}
