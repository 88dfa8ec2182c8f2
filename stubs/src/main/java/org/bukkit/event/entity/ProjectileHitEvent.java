// Stand-in for the Bukkit API (org.bukkit.event.entity.ProjectileHitEvent): only the members this plug-in (or the stand-in server) calls.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.HandlerList;

public class ProjectileHitEvent extends EntityEvent {
    private static final HandlerList handlers = new HandlerList();
    private final Entity hitEntity;
    private final Block hitBlock;
    private final BlockFace hitFace;

    public ProjectileHitEvent(Projectile projectile) {
        this(projectile, null, null, null);
    }

    public ProjectileHitEvent(Projectile projectile, Entity hitEntity) {
        this(projectile, hitEntity, null, null);
    }

    public ProjectileHitEvent(Projectile projectile, Block hitBlock) {
        this(projectile, null, hitBlock, null);
    }

    public ProjectileHitEvent(Projectile projectile, Entity hitEntity, Block hitBlock, BlockFace hitFace) {
        super(projectile);
        this.hitEntity = hitEntity;
        this.hitBlock = hitBlock;
        this.hitFace = hitFace;
    }

    @Override
    public Projectile getEntity() {
        return (Projectile) entity;
    }

    public Block getHitBlock() {
        return hitBlock;
    }

    public BlockFace getHitBlockFace() {
        return hitFace;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
