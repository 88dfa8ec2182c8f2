// Stand-in for the Bukkit API (org.bukkit.event.world.ChunkUnloadEvent): only the members this plug-in (or the stand-in server) calls.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.HandlerList;

public class ChunkUnloadEvent extends ChunkEvent {
    private static final HandlerList handlers = new HandlerList();

    public ChunkUnloadEvent(Chunk chunk) {
        super(chunk);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
