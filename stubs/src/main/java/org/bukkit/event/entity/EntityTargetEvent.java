// Stand-in for the Bukkit API (org.bukkit.event.entity.EntityTargetEvent): only the members this plug-in (or the stand-in server) calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityTargetEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel = false;
    private Entity target;
    private final TargetReason reason;

    public EntityTargetEvent(Entity entity, Entity target, TargetReason reason) {
        super(entity);
        this.target = target;
        this.reason = reason;
    }

    public TargetReason getReason() {
        return reason;
    }

    public Entity getTarget() {
        return target;
    }

    public void setTarget(Entity target) {
        this.target = target;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    /**
     * Only some of Bukkit's target reasons are listed here; Bukkit's enum also has others, such as
     * COLLISION and DEFEND_VILLAGE.
     */
    public enum TargetReason {
        TARGET_DIED,
        CLOSEST_PLAYER,
        TARGET_ATTACKED_ENTITY,
        FORGOT_TARGET,
        TARGET_ATTACKED_NEARBY_ENTITY,
        CLOSEST_ENTITY,
        CUSTOM,
        UNKNOWN
    }
}
