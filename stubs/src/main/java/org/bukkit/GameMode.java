// Stand-in for the Bukkit API (org.bukkit.GameMode): only the constants this plug-in names.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
