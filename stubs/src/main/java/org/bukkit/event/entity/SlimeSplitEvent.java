// Stand-in for the Bukkit API (org.bukkit.event.entity.SlimeSplitEvent): only the members this plug-in (or the stand-in server) calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Slime;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class SlimeSplitEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel = false;
    /**
     * Final in this stub; Bukkit's event also has setCount to change how many slimes spawn.
     */
    private final int count;

    public SlimeSplitEvent(Slime slime, int count) {
        super(slime);
        this.count = count;
    }

    @Override
    public Slime getEntity() {
        return (Slime) entity;
    }

    public int getCount() {
        return count;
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
}
