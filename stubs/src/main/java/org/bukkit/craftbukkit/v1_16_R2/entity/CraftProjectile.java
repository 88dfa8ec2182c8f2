// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftProjectile): a projectile and who shot it.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;

public abstract class CraftProjectile extends CraftEntity implements Projectile {
    /**
     * The shooter is kept only in this field and is not set on the NMS entity, as CraftBukkit
     * does.
     */
    private ProjectileSource mShooter;

    protected CraftProjectile(CraftServer server, net.minecraft.server.v1_16_R2.Entity entity, EntityType type) {
        super(server, entity, type);
    }

    @Override
    public ProjectileSource getShooter() { return mShooter; }

    @Override
    public void setShooter(ProjectileSource source) { mShooter = source; }
}
