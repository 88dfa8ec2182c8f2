/*
 * Holds the shared registry of SpecializedProjectile wrappers and resolves their block impacts.
 * Entity hits are left to each wrapper's ray trace. onImpact looks up the wrapper by UUID; if the
 * event hit a block and no entity, it runs the impact, unregisters the wrapper, shows crit
 * particles and removes the projectile.
 */
package me.Ralvimex.abilities.weapons.bows.utils;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;

public class SpecializedProjectileManager implements Listener {
    /**
     * Entries are added by the SpecializedProjectile constructor and removed here by
     * removeProjectile.
     */
    public static List<SpecializedProjectile> projectiles = new ArrayList<>();

    public SpecializedProjectileManager(Core core) {
    }


    @EventHandler
    public void onImpact(ProjectileHitEvent event) {
        SpecializedProjectile projectile = getSpecProjectile(event.getEntity());

        if (projectile != null)
            if (event.getHitEntity() == null && event.getHitBlock() != null) {
                ProjectileSource shooter = projectile.getProjectile().getShooter();
                projectile.getImpact().run();
                // Cancels the wrapper's tick loop and drops it from the list before the projectile
                // entity is removed.
                removeProjectile(projectile);

                if (shooter != null) {
                    ParticleEffect.CRIT.display((Entity) shooter, 0.0F, 0.0F, 0.0F, 0.6F, 12, event.getEntity().getLocation(), 40.0D);
                }

                event.getEntity().remove();
            }
    }

    public void removeProjectile(SpecializedProjectile projectile) {
        projectile.mRunnable.cancel();
        projectiles.remove(projectile);
    }

    public SpecializedProjectile getSpecProjectile(Projectile projectile) {
        // Linear scan by UUID. It returns null for projectiles that were never wrapped, so
        // onImpact ignores ordinary projectiles.
        SpecializedProjectile result = projectiles.stream().filter((a) -> a.getUUID().equals(projectile.getUniqueId())).findAny().orElse(null);
        return result;
    }

    
}
