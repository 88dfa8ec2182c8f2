// Stand-in for the Bukkit API (org.bukkit.FluidCollisionMode): only the constants this plug-in names.
package org.bukkit;

public enum FluidCollisionMode {
    NEVER
}
