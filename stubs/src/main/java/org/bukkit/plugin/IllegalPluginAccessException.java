// Stand-in for the Bukkit API (org.bukkit.plugin.IllegalPluginAccessException): thrown when a disabled
// plug-in uses the server, as the scheduler does for its tasks.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String message) {
        super(message);
    }
}
