// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftAbstractArrow): an arrow-like projectile. Each tick,
// before it moves, the path of its motion is traced: a living entity hit takes damage (speed x damage, rounded up) and
// the arrow is removed, unless it still pierces (pierce level N: through N entities); a block hit stops it there. ProjectileHitEvent is fired for either.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.Vec3D;

import org.bukkit.FluidCollisionMode;
import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public abstract class CraftAbstractArrow extends CraftProjectile implements AbstractArrow {
    private double mDamage;
    private int mPierceLevel;
    private int mPierced;
    private boolean mCritical;

    protected CraftAbstractArrow(CraftServer server, net.minecraft.server.v1_16_R2.Entity entity, EntityType type) {
        super(server, entity, type);
        mDamage = type == EntityType.TRIDENT ? 8.0 : 2.0;
    }

    @Override
    public double getDamage() { return mDamage; }

    @Override
    public void setDamage(double damage) { mDamage = damage; }

    @Override
    public int getPierceLevel() { return mPierceLevel; }

    @Override
    public void setPierceLevel(int pierceLevel) { mPierceLevel = pierceLevel; }

    @Override
    public boolean isCritical() { return mCritical; }

    @Override
    public void setCritical(boolean critical) { mCritical = critical; }

    /** Stand-in only: what the arrow hits on its way this tick (see the class comment). */
    public void collide() {
        Vector motion = getVelocity();
        double length = motion.length();
        if (length < 1.0E-4 || !isValid()) {
            return;
        }
        RayTraceResult hit = getWorld().rayTrace(getLocation(), motion, length, FluidCollisionMode.NEVER, true, 0.0,
                e -> e instanceof LivingEntity && e != getShooter() && !e.isDead() && !(e instanceof ArmorStand));
        if (hit == null) {
            return;
        }
        if (hit.getHitEntity() != null) {
            server.getPluginManager().callEvent(new ProjectileHitEvent(this, hit.getHitEntity()));
            double damage = Math.ceil(length * mDamage);
            if (mCritical) {
                damage += entity.world.getWorld().random().nextInt((int) damage / 2 + 2);
            }
            ((CraftLivingEntity) hit.getHitEntity()).damage(damage, this, DamageCause.PROJECTILE);
            if (mPierced++ >= mPierceLevel) {
                remove();
            }
        } else {
            Vector at = hit.getHitPosition();
            entity.setLocation(at.getX(), at.getY(), at.getZ(), entity.yaw, entity.pitch);
            entity.setMot(Vec3D.ORIGIN);
            entity.onGround = true;
            server.getPluginManager().callEvent(new ProjectileHitEvent(this, null, hit.getHitBlock(), hit.getHitBlockFace()));
        }
    }
}
