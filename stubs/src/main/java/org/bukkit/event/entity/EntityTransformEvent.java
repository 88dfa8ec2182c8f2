// Stand-in for the Bukkit API (org.bukkit.event.entity.EntityTransformEvent): only the members this plug-in (or the stand-in server) calls.
package org.bukkit.event.entity;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityTransformEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel = false;
    private final Entity converted;
    private final List<Entity> convertedList;
    private final TransformReason transformReason;

    public EntityTransformEvent(Entity original, List<Entity> convertedList, TransformReason transformReason) {
        super(original);
        this.convertedList = Collections.unmodifiableList(convertedList);
        this.converted = convertedList.get(0);
        this.transformReason = transformReason;
    }

    public Entity getTransformedEntity() {
        return converted;
    }

    public List<Entity> getTransformedEntities() {
        return convertedList;
    }

    public TransformReason getTransformReason() {
        return transformReason;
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
     * Only UNKNOWN here; Bukkit's enum also names reasons such as CURED, INFECTION, LIGHTNING and
     * SPLIT.
     */
    public enum TransformReason {
        UNKNOWN
    }
}
