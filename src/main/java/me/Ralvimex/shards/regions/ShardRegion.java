/*
 * Contract for a region shape: block membership and outline points at a given height.
 */
package me.Ralvimex.shards.regions;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public interface ShardRegion {

    boolean isInRegion(Block block);

    List<Vector> getEdges(int y);
}
