// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): only the members this plug-in calls.
// Each event class keeps one; the stand-in plug-in manager dispatches by the handlers' parameter types.
package org.bukkit.event;

public class HandlerList {
    public HandlerList() {
    }
}
