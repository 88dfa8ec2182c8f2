// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntitySenses): what a mob sees; only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

public class EntitySenses {
    private final EntityInsentient mMob;

    public EntitySenses(EntityInsentient mob) {
        mMob = mob;
    }

    /** Whether no solid block lies between the mob's eyes and the entity's eyes. */
    public boolean a(Entity entity) {
        return entity.world == mMob.world && mMob.world.getWorld().isClear(mMob.locX(), mMob.getHeadY(), mMob.locZ(), entity.locX(), entity.getHeadY(), entity.locZ());
    }
}
