// Stand-in for the Bukkit API (org.bukkit.loot.LootContext): only the members this plug-in calls.
package org.bukkit.loot;

import org.bukkit.Location;

public final class LootContext {
	private final Location location;

	private LootContext(Location location) {
		if (location == null || location.getWorld() == null) {
			throw new IllegalArgumentException("LootContext location and its world cannot be null");
		}
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public static class Builder {
		private final Location location;

		public Builder(Location location) {
			this.location = location;
		}

		public LootContext build() {
			return new LootContext(location);
		}
	}
}
