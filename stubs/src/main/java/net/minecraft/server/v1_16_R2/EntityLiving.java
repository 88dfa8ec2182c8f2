// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityLiving): keeps health, attributes and the last damager;
// only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_16_R2.attribute.CraftAttributeInstance;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftLivingEntity;

public abstract class EntityLiving extends Entity {
    private final Random mRandom = new Random();
    private final Map<Attribute, CraftAttributeInstance> mAttributes = new EnumMap<>(Attribute.class);
    private float mHealth;
    private EntityLiving mLastDamager;
    private int mLastDamagerTimestamp;

    protected EntityLiving(EntityTypes<?> type, World world) {
        super(type, world);
        addAttribute(Attribute.GENERIC_MAX_HEALTH, 20.0);
        addAttribute(Attribute.GENERIC_MOVEMENT_SPEED, 0.25);
        addAttribute(Attribute.GENERIC_ARMOR, 0.0);
        addAttribute(Attribute.GENERIC_ARMOR_TOUGHNESS, 0.0);
        addAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE, 0.0);
        mHealth = 20.0F;
    }

    protected void addAttribute(Attribute attribute, double base) {
        mAttributes.put(attribute, new CraftAttributeInstance(attribute, base));
    }

    /** The entity's instance of the attribute, null if it has none. */
    public CraftAttributeInstance getAttributeInstance(Attribute attribute) {
        return mAttributes.get(attribute);
    }

    protected double attributeValue(Attribute attribute) {
        CraftAttributeInstance instance = mAttributes.get(attribute);
        return instance == null ? 0 : instance.getValue();
    }

    @Override
    public abstract CraftLivingEntity getBukkitEntity();

    public Random getRandom() { return mRandom; }
    public float getHealth() { return mHealth; }
    public void setHealth(float health) { mHealth = Math.max(0, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) attributeValue(Attribute.GENERIC_MAX_HEALTH); }

    @Override
    public boolean isAlive() { return !dead && mHealth > 0; }

    /** One tick: motion, then the Bukkit side's effects run down. */
    @Override
    public void tick() {
        super.tick();
        getBukkitEntity().tickEffects();
    }

    public EntityLiving getLastDamager() { return mLastDamager; }

    /** The tick of the last damage taken from another living entity. */
    public int cZ() { return mLastDamagerTimestamp; }

    public void setLastDamager(EntityLiving damager) {
        mLastDamager = damager;
        mLastDamagerTimestamp = (int) world.getTime();
    }

    /** Damage from the source: fires the damage event and lowers health (see CraftLivingEntity.damage). */
    public boolean damageEntity(DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        return getBukkitEntity().damage(amount, attacker == null ? null : attacker.getBukkitEntity(), null);
    }

    /** Swinging is an animation the clients see; nothing changes on the server. */
    public void swingHand(EnumHand hand) {
    }

    public ItemStack getEquipment(EnumItemSlot slot) {
        org.bukkit.inventory.EntityEquipment equipment = getBukkitEntity().getEquipment();
        return new ItemStack(slot == EnumItemSlot.OFFHAND ? equipment.getItemInOffHand() : equipment.getItemInMainHand());
    }
}
