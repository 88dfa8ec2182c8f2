// Stand-in for the Bukkit API (org.bukkit.block.Block): only the members this plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.BoundingBox;

public interface Block extends Metadatable {
    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    void setBlockData(BlockData data, boolean applyPhysics);

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    BlockState getState();

    boolean isPassable();

    boolean isLiquid();

    BoundingBox getBoundingBox();
}
