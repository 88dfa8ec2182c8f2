// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.IEntitySelector): only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import java.util.function.Predicate;

public final class IEntitySelector {
    /** Not a creative or spectating player. */
    public static final Predicate<Entity> e = entity -> !(entity instanceof EntityHuman) || !entity.isSpectator() && !((EntityHuman) entity).isCreative();

    private IEntitySelector() {
    }
}
