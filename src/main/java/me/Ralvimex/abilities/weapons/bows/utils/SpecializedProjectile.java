/*
 * Wraps a projectile so that entity hits are found by its own per-tick ray trace instead of
 * vanilla arrow collision. The constructor strips an arrow's vanilla damage, registers the wrapper
 * in the manager's shared static list and starts a task that runs every tick. On each tick the
 * task traces one tick of travel ahead for entities the shooter can damage; on a hit it runs the
 * impact snippet, removes the projectile and cancels itself. Block hits are handled by
 * SpecializedProjectileManager's hit listener. The impact snippet must be set before a hit can
 * occur, because the hit path calls it without a null check.
 */
package me.Ralvimex.abilities.weapons.bows.utils;

import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class SpecializedProjectile {

    public final Projectile projectile;
    /**
     * Cached at construction so the manager can match the wrapper by UUID, including after the
     * entity has been removed.
     */
    public final UUID uuid;
    public double damage = 0.0D;
    public int pierces = 0;
    public double damageMult = 1.0D;

    public CodeSnip trail;
    public CodeSnip impact;

    /**
     * Kept on the instance so SpecializedProjectileManager.removeProjectile can cancel the tick
     * loop.
     */
    public BukkitRunnable mRunnable;


    public SpecializedProjectile(Projectile proj) {
        this.projectile = proj;
        this.uuid = proj.getUniqueId();

        if (proj instanceof Arrow) {
            Arrow arrow = (Arrow) proj;
            // Zero vanilla damage plus a pierce level of 100 lets the arrow pass through entities
            // without harming them, which leaves hit handling to the ray trace below.
            arrow.setDamage(0D);
            arrow.setPierceLevel(100);
        }

        // Registered as soon as it is built, so the manager's lookup can find it on the very first
        // hit event.
        SpecializedProjectileManager.projectiles.add(this);

        mRunnable = new BukkitRunnable() {
            @Override
            public void run() {
                // Stops the loop once the projectile is dead or removed, for example after the
                // manager removes it on a block hit.
                if (!proj.isValid()) {
                    this.cancel();
                    return;
                }

                // The filter casts the shooter to Entity, so tracing only happens while a shooter
                // exists.
                if (proj.getShooter() != null) {
                    BoundingBox box = proj.getBoundingBox();
                    Vector dir = proj.getVelocity();

                    // The ray starts at the box centre and follows the velocity for its own
                    // length, which is the distance covered in one tick (a speed of 2.5 scans 2.5
                    // blocks ahead). The ray is as thick as the box is wide.
                    RayTraceResult result = proj.getWorld().rayTraceEntities(box.getCenter().toLocation(proj.getWorld()), dir, dir.length(), box.getWidthX(), (entity) -> {
                        return Utils.canBeDamaged((Entity) proj.getShooter(), entity);
                    });

                    if (result != null) {
                        Entity hit = result.getHitEntity();
                        if (hit != null) {
                            // The hit entity is passed to the snippet first, then the general
                            // impact effect runs.
                            SpecializedProjectile.this.getImpact().runOnTarget(hit);
                            SpecializedProjectile.this.getImpact().run();
                            SpecializedProjectile.this.pierces++;
                            // Removing the projectile and cancelling here stops the same
                            // projectile from hitting again on the next tick.
                            proj.remove();
                            this.cancel();

                            Location loc = result.getHitPosition().toLocation(proj.getWorld());
                            World world = loc.getWorld();
                            world.playSound(loc, Sound.ITEM_CROSSBOW_SHOOT, 1.0F, 2.0F);
                            ProjectileSource shooter = proj.getShooter();
                            if (shooter != null) {
                                ParticleEffect.CRIT.display((Entity) shooter, 0.0F, 0.0F, 0.0F, 0.6F, 12, loc, 40.0D);
                            }
                        }
                    }
                }

                // This runs at the end of every pass, including the pass on which a hit occurred.
                if (SpecializedProjectile.this.impact != null)
                    SpecializedProjectile.this.impact.tick();
            }
        };

        // Starts with no delay and then repeats every tick.
        this.mRunnable.runTaskTimer(Core.getInstance(), 0L, 1L);
    }


    public Projectile getProjectile() {
        return this.projectile;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public double getDamage() {
        return this.damage;
    }

    public CodeSnip getTrail() {
        return this.trail;
    }

    public CodeSnip getImpact() {
        return this.impact;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public void setTrail(CodeSnip trail) {
        this.trail = trail;
    }

    public void setImpact(CodeSnip impact) {
        this.impact = impact;
    }
}
