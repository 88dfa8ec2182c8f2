// Stand-in for the Bukkit API (org.bukkit.EntityEffect): only the constants this plug-in names.
package org.bukkit;

public enum EntityEffect {
    HURT
}
