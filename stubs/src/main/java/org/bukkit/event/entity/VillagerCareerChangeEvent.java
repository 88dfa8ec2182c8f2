// Stand-in for the Bukkit API (org.bukkit.event.entity.VillagerCareerChangeEvent): only the members this plug-in (or the stand-in server) calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Villager;
import org.bukkit.entity.Villager.Profession;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class VillagerCareerChangeEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel = false;
    /**
     * Final in this stub; Bukkit's event also has setProfession to change the new profession.
     */
    private final Profession profession;
    private final ChangeReason reason;

    public VillagerCareerChangeEvent(Villager what, Profession profession, ChangeReason reason) {
        super(what);
        this.profession = profession;
        this.reason = reason;
    }

    @Override
    public Villager getEntity() {
        return (Villager) entity;
    }

    public Profession getProfession() {
        return profession;
    }

    public ChangeReason getReason() {
        return reason;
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

    public enum ChangeReason {
        LOSING_JOB,
        EMPLOYED
    }
}
