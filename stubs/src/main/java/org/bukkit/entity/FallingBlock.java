// Stand-in for the Bukkit API (org.bukkit.entity.FallingBlock): only the members this plug-in calls.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface FallingBlock extends Entity {
    BlockData getBlockData();

    boolean getDropItem();

    void setDropItem(boolean drop);

    boolean canHurtEntities();

    void setHurtEntities(boolean hurtEntities);
}
