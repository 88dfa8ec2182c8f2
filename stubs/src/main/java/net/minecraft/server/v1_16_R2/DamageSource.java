// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.DamageSource): only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

public class DamageSource {
    private final String mTranslationIndex;
    private final Entity mEntity;
    private boolean mIgnoresArmor;

    protected DamageSource(String translationIndex, Entity entity) {
        mTranslationIndex = translationIndex;
        mEntity = entity;
    }

    public static DamageSource mobAttack(EntityLiving mob) {
        return new DamageSource("mob", mob);
    }

    public DamageSource setIgnoreArmor() {
        mIgnoresArmor = true;
        return this;
    }

    public boolean ignoresArmor() {
        return mIgnoresArmor;
    }

    public Entity getEntity() {
        return mEntity;
    }

    public String u() {
        return mTranslationIndex;
    }
}
