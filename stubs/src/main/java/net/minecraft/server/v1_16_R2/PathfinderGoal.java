// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.PathfinderGoal): a mob goal (a() may start, b() may go on,
// c() starts, d() stops, e() ticks); only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import java.util.EnumSet;

public abstract class PathfinderGoal {
    private final EnumSet<Type> mFlags = EnumSet.noneOf(Type.class);

    public abstract boolean a();

    public boolean b() {
        return a();
    }

    public boolean C_() {
        return true;
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void a(EnumSet<Type> flags) {
        mFlags.clear();
        mFlags.addAll(flags);
    }

    public EnumSet<Type> i() {
        return mFlags;
    }

    public enum Type {
        MOVE, LOOK, JUMP, TARGET
    }
}
