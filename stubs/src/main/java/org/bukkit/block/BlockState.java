// Stand-in for the Bukkit API (org.bukkit.block.BlockState): a snapshot of a block; only the members this plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;

public interface BlockState extends Metadatable {
    Block getBlock();

    Material getType();

    World getWorld();

    Location getLocation();

    boolean update();

    boolean update(boolean force);
}
