// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.World): the NMS view of a CraftWorld (which keeps the state); only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.craftbukkit.v1_16_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;

public class World {
    private static final GameProfilerFiller PROFILER = new GameProfilerFiller() {
    };

    private final CraftWorld mWorld;
    private final GameRules mGameRules = new GameRules();

    public World(CraftWorld world) {
        mWorld = world;
    }

    public CraftWorld getWorld() {
        return mWorld;
    }

    public long getTime() {
        return mWorld.getFullTime();
    }

    public GameRules getGameRules() {
        return mGameRules;
    }

    public Supplier<GameProfilerFiller> getMethodProfilerSupplier() {
        return () -> PROFILER;
    }

    /** Entities of the class whose box overlaps the box and that the predicate accepts. */
    public <T extends Entity> List<T> a(Class<? extends T> clazz, AxisAlignedBB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (CraftEntity entity : mWorld.getEntityList()) {
            Entity handle = entity.getHandle();
            if (clazz.isInstance(handle) && handle.getBoundingBox().c(box)) {
                T t = clazz.cast(handle);
                if (predicate == null || predicate.test(t)) {
                    found.add(t);
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> b(Class<? extends T> clazz, AxisAlignedBB box) {
        return a(clazz, box, null);
    }

    /** The nearest player to the point that the condition accepts for the source, or null. */
    public EntityHuman a(PathfinderTargetCondition condition, EntityLiving source, double x, double y, double z) {
        EntityHuman nearest = null;
        double best = Double.MAX_VALUE;
        for (EntityHuman human : a(EntityHuman.class, new AxisAlignedBB(-3.0E7, -3.0E7, -3.0E7, 3.0E7, 3.0E7, 3.0E7), null)) {
            double d = human.h(x, y, z);
            if (d < best && condition.a(source, human)) {
                best = d;
                nearest = human;
            }
        }
        return nearest;
    }
}
