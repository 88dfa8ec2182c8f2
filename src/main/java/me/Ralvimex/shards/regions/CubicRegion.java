/*
 * Models an axis-aligned box of blocks from two JSON corner strings, testing block membership and
 * listing outline points at a height. Both methods rely on the min and max the constructor sorts
 * once.
 */
package me.Ralvimex.shards.regions;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.utils.Utils;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class CubicRegion implements ShardRegion {

    private final Vector mMin;
    private final Vector mMax;

    public CubicRegion(JsonObject region) {
        Vector loc1 = Utils.getVector(region.get("corner1").getAsString());
        Vector loc2 = Utils.getVector(region.get("corner2").getAsString());

        // Corners are floored to block coordinates and sorted per axis, so their order in the JSON
        // does not matter; corners (5,10,-2) and (1,3,4) give min (1,3,-2) and max (5,10,4).
        mMin = new Vector(Math.min(loc1.getBlockX(), loc2.getBlockX()),
                Math.min(loc1.getBlockY(), loc2.getBlockY()),
                Math.min(loc1.getBlockZ(), loc2.getBlockZ()));

        mMax = new Vector(Math.max(loc1.getBlockX(), loc2.getBlockX()),
                Math.max(loc1.getBlockY(), loc2.getBlockY()),
                Math.max(loc1.getBlockZ(), loc2.getBlockZ()));
    }

    @Override
    public boolean isInRegion(Block block) {
        // The test includes both bounds, so blocks on the max faces count as inside.
        return block.getLocation().toVector().isInAABB(mMin, mMax);
    }

    @Override
    public List<Vector> getEdges(int y) {
        List<Vector> edgePoints = new ArrayList<>();
        // The X loop covers both ends and the Z loop skips the corners already added. With X and Z each running 0 to 2, this
        // yields eight points at height y.
        for(int i = mMin.getBlockX(); i <= mMax.getBlockX(); i++) {
            edgePoints.add(new Vector(i, y, mMin.getBlockZ()));
            edgePoints.add(new Vector(i, y, mMax.getBlockZ()));
        }
        for(int i = mMin.getBlockZ() + 1; i < mMax.getBlockZ(); i++) {
            edgePoints.add(new Vector(mMin.getBlockX(), y, i));
            edgePoints.add(new Vector(mMax.getBlockX(), y, i));
        }
        return edgePoints;
    }
}
