// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftLivingEntity): health and attributes (kept in the
// NMS handle), damage and death events, potion effects, equipment, AI; only the members this plug-in calls.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_16_R2.EntityInsentient;
import net.minecraft.server.v1_16_R2.EntityLiving;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftEntityEquipment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;
import org.bukkit.loot.Lootable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public abstract class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private final Map<PotionEffectType, PotionEffect> mEffects = new LinkedHashMap<>();
    private final CraftEntityEquipment mEquipment;
    private double mAbsorption;
    private boolean mCollidable = true;
    private boolean mRemoveWhenFarAway = true;
    private boolean mCanPickupItems;
    private boolean mInvisible;
    private int mNoDamageTicks;

    protected CraftLivingEntity(CraftServer server, EntityLiving entity, EntityType type) {
        super(server, entity, type);
        mEquipment = new CraftEntityEquipment(this);
    }

    @Override
    public EntityLiving getHandle() {
        return (EntityLiving) entity;
    }

    @Override
    public double getEyeHeight() { return getHandle().getHeadHeight(); }

    @Override
    public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }

    @Override
    public double getHealth() { return getHandle().getHealth(); }

    /** Sets health within 0..max health; at 0 the entity dies. */
    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
        }
        boolean wasAlive = !isDead();
        getHandle().setHealth((float) health);
        if (wasAlive && health == 0) {
            die();
        }
    }

    @Override
    public double getMaxHealth() { return getHandle().getMaxHealth(); }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) { return getHandle().getAttributeInstance(attribute); }

    @Override
    public void setAbsorptionAmount(double amount) { mAbsorption = Math.max(0, amount); }

    @Override
    public void damage(double amount) { damage(amount, null, null); }

    @Override
    public void damage(double amount, Entity source) { damage(amount, source, null); }

    /**
     * Stand-in only (what NMS damageEntity does): fires EntityDamageByEntityEvent (with a source) or EntityDamageEvent,
     * then, unless cancelled, takes the final damage from absorption and health; at 0 health the entity dies.
     * The cause defaults to PROJECTILE, ENTITY_ATTACK or CUSTOM. Returns whether damage was dealt.
     */
    public boolean damage(double amount, Entity source, DamageCause cause) {
        if (isDead() || isInvulnerable() || this instanceof CraftHumanEntity && ((CraftHumanEntity) this).isCreativeOrSpectator()) {
            return false;
        }
        if (cause == null) {
            cause = source == null ? DamageCause.CUSTOM : source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK;
        }
        // The events carry only the base amount, with no modifiers. So armour, enchantments and
        // resistance reduce nothing here, unlike vanilla damage.
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, cause, amount) : new EntityDamageByEntityEvent(source, this, cause, amount);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        Entity attacker = source instanceof Projectile && ((Projectile) source).getShooter() instanceof LivingEntity ? (Entity) ((Projectile) source).getShooter() : source;
        if (attacker instanceof CraftLivingEntity) {
            getHandle().setLastDamager(((CraftLivingEntity) attacker).getHandle());
        }
        double damage = Math.max(0, event.getFinalDamage());
        double absorbed = Math.min(mAbsorption, damage);
        mAbsorption -= absorbed;
        getHandle().setHealth((float) Math.max(0, getHealth() - (damage - absorbed)));
        if (getHealth() <= 0) {
            die();
        }
        return true;
    }

    /** Rolls its loot table (LootGenerateEvent), fires the death event, drops what it leaves and removes the entity. */
    protected void die() {
        List<ItemStack> drops = new ArrayList<>();
        LootTable table = this instanceof Lootable ? ((Lootable) this).getLootTable() : null;
        if (table != null) {
            LootContext context = new LootContext.Builder(getLocation()).build();
            List<ItemStack> loot = new ArrayList<>(table.populateLoot(getWorld().random(), context));
            LootGenerateEvent lootEvent = new LootGenerateEvent(getWorld(), null, table, context, loot, false);
            server.getPluginManager().callEvent(lootEvent);
            if (!lootEvent.isCancelled()) {
                drops.addAll(lootEvent.getLoot());
            }
        }
        EntityDeathEvent event = new EntityDeathEvent(this, drops, 0);
        server.getPluginManager().callEvent(event);
        dropAll(event.getDrops());
        remove();
    }

    protected void dropAll(List<ItemStack> drops) {
        for (ItemStack drop : drops) {
            if (drop != null && !drop.getType().isAir()) {
                getWorld().dropItemNaturally(getLocation(), drop);
            }
        }
    }

    /** Adds the effect unless a stronger one (higher amplifier, or the same and longer) is active. */
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // No EntityPotionEffectEvent is fired here. CraftBukkit fires it for an added effect and
        // lets listeners cancel the change.
        PotionEffect old = mEffects.get(effect.getType());
        if (old == null || effect.getAmplifier() > old.getAmplifier() || effect.getAmplifier() == old.getAmplifier() && effect.getDuration() > old.getDuration()) {
            mEffects.put(effect.getType(), effect);
        }
        return true;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) { return mEffects.containsKey(type); }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) { return mEffects.get(type); }

    @Override
    public void removePotionEffect(PotionEffectType type) { mEffects.remove(type); }

    /** Stand-in only: one tick of the active effects, which run out. */
    public void tickEffects() {
        for (PotionEffect effect : new ArrayList<>(mEffects.values())) {
            if (effect.getDuration() <= 1) {
                mEffects.remove(effect.getType());
            } else {
                mEffects.put(effect.getType(), new PotionEffect(effect.getType(), effect.getDuration() - 1, effect.getAmplifier(), effect.isAmbient(), effect.hasParticles(), effect.hasIcon()));
            }
        }
        if (mNoDamageTicks > 0) {
            mNoDamageTicks--;
        }
    }

    @Override
    public EntityEquipment getEquipment() { return mEquipment; }

    @Override
    public void setCanPickupItems(boolean pickup) { mCanPickupItems = pickup; }

    @Override
    public void setCollidable(boolean collidable) { mCollidable = collidable; }

    @Override
    public void setRemoveWhenFarAway(boolean remove) { mRemoveWhenFarAway = remove; }

    /**
     * The count only runs down in tickEffects, and damage here never reads it. In vanilla, a hit
     * during these ticks deals only the part above the previous hit.
     */
    @Override
    public void setNoDamageTicks(int ticks) { mNoDamageTicks = ticks; }

    @Override
    public void setAI(boolean ai) {
        if (entity instanceof EntityInsentient) {
            ((EntityInsentient) entity).setNoAI(!ai);
        }
    }

    @Override
    public void setInvisible(boolean invisible) { mInvisible = invisible; }

    @Override
    public boolean isInvisible() { return mInvisible || hasPotionEffect(PotionEffectType.INVISIBILITY); }

    /** Swinging is an animation the clients see; nothing changes on the server. */
    @Override
    public void swingMainHand() {
    }

    /** Swinging is an animation the clients see; nothing changes on the server. */
    @Override
    public void swingOffHand() {
    }

    /** True when no block stands between the two entities' eyes. */
    @Override
    public boolean hasLineOfSight(Entity other) {
        if (!other.getWorld().equals(getWorld())) {
            return false;
        }
        Location to = other instanceof LivingEntity ? ((LivingEntity) other).getEyeLocation() : other.getLocation();
        Vector between = to.toVector().subtract(getEyeLocation().toVector());
        double distance = between.length();
        return distance == 0 || getWorld().rayTraceBlocks(getEyeLocation(), between, distance, FluidCollisionMode.NEVER, true) == null;
    }

    @Override
    public Block getTargetBlockExact(int maxDistance) {
        RayTraceResult hit = getWorld().rayTraceBlocks(getEyeLocation(), getLocation().getDirection(), maxDistance, FluidCollisionMode.NEVER, false);
        return hit == null ? null : hit.getHitBlock();
    }

    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        // The speeds match CraftBukkit's for these types, but the shot flies exactly along the
        // look direction. CraftBukkit adds a small random spread.
        double speed = Trident.class.isAssignableFrom(projectile) ? 2.5 : Arrow.class.isAssignableFrom(projectile) ? 3.0 : 1.5;
        return launchProjectile(projectile, getLocation().getDirection().multiply(speed));
    }

    /** Spawns the projectile at the eyes, moving at the velocity, shot by this entity. */
    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity) {
        Location at = getEyeLocation().subtract(0, 0.1, 0);
        T launched = getWorld().spawn(at, projectile);
        launched.setShooter(this);
        launched.setVelocity(velocity);
        return launched;
    }
}
