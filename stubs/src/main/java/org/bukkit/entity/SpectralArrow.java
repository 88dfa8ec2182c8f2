// Stand-in for the Bukkit API (org.bukkit.entity.SpectralArrow): only the members this plug-in calls.
package org.bukkit.entity;

public interface SpectralArrow extends AbstractArrow {
}
