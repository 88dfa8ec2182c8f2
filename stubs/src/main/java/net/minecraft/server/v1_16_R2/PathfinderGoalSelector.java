// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.PathfinderGoalSelector): goals by priority; each tick stops
// running goals whose b() fails, starts goals whose a() holds (taking their flags from running goals of a worse
// priority), then ticks the running ones.
package net.minecraft.server.v1_16_R2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class PathfinderGoalSelector {
    private final List<PathfinderGoalWrapped> mGoals = new ArrayList<>();
    private final Map<PathfinderGoal.Type, PathfinderGoalWrapped> mLocks = new EnumMap<>(PathfinderGoal.Type.class);

    /**
     * The profiler supplier is ignored in this stub, while the vanilla selector keeps it to
     * profile its ticks.
     */
    public PathfinderGoalSelector(Supplier<GameProfilerFiller> profiler) {
    }

    public void a(int priority, PathfinderGoal goal) {
        int i = 0;
        // Keeps the goals sorted by priority, with a new goal placed after goals of equal
        // priority, so each tick visits them in priority order; the vanilla selector visits goals
        // in the order they were added.
        while (i < mGoals.size() && mGoals.get(i).priority <= priority) {
            i++;
        }
        mGoals.add(i, new PathfinderGoalWrapped(priority, goal));
    }

    public void doTick() {
        for (PathfinderGoalWrapped wrapped : new ArrayList<>(mGoals)) {
            if (wrapped.running && !wrapped.goal.b()) {
                stop(wrapped);
            }
        }
        for (PathfinderGoalWrapped wrapped : new ArrayList<>(mGoals)) {
            if (!wrapped.running && canTakeFlags(wrapped) && wrapped.goal.a()) {
                for (PathfinderGoal.Type flag : wrapped.goal.i()) {
                    PathfinderGoalWrapped holder = mLocks.get(flag);
                    if (holder != null && holder != wrapped && holder.running) {
                        stop(holder);
                    }
                    mLocks.put(flag, wrapped);
                }
                wrapped.running = true;
                wrapped.goal.c();
            }
        }
        for (PathfinderGoalWrapped wrapped : new ArrayList<>(mGoals)) {
            if (wrapped.running) {
                wrapped.goal.e();
            }
        }
    }

    private boolean canTakeFlags(PathfinderGoalWrapped wrapped) {
        for (PathfinderGoal.Type flag : wrapped.goal.i()) {
            PathfinderGoalWrapped holder = mLocks.get(flag);
            if (holder != null && holder.running && (holder.priority <= wrapped.priority || !holder.goal.C_())) {
                return false;
            }
        }
        return true;
    }

    private void stop(PathfinderGoalWrapped wrapped) {
        wrapped.running = false;
        wrapped.goal.d();
        mLocks.values().removeIf(holder -> holder == wrapped);
    }

    private static final class PathfinderGoalWrapped {
        final int priority;
        final PathfinderGoal goal;
        boolean running;

        PathfinderGoalWrapped(int priority, PathfinderGoal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
