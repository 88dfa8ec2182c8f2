// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityTameableAnimal): a mob with an owner; only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

public abstract class EntityTameableAnimal extends EntityCreature {
    private EntityLiving mOwner;

    protected EntityTameableAnimal(EntityTypes<?> type, World world) {
        super(type, world);
    }

    public EntityLiving getOwner() {
        return mOwner;
    }

    public void setOwner(EntityLiving owner) {
        mOwner = owner;
    }
}
