// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.zones.ZoneLayer): a named set of zones
// in one world, {"name", "world"? (the first world), "zones": [...]}; where zones overlap, the earlier one counts.
package com.playmonumenta.scriptedquests.zones;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ZoneLayer {
	private final String mName;
	private final String mWorld;
	private final List<Zone> mZones = new ArrayList<>();

	public ZoneLayer(JsonObject json) {
		mName = json.get("name").getAsString();
		mWorld = json.has("world") ? json.get("world").getAsString() : Bukkit.getWorlds().get(0).getName();
		for (JsonElement zone : json.get("zones").getAsJsonArray()) {
			mZones.add(new Zone(this, zone.getAsJsonObject()));
		}
	}

	public String getName() {
		return mName;
	}

	/** The name of the layer's world. */
	public String getWorld() {
		return mWorld;
	}

	/** The zone of this layer the location is in, or null. */
	public Zone getZone(Location loc) {
		for (Zone zone : mZones) {
			if (zone.within(loc)) {
				return zone;
			}
		}
		return null;
	}
}
