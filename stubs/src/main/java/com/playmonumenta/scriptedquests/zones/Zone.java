// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.zones.Zone): a box of blocks in its
// layer's world, {"name", "pos1": [x,y,z], "pos2": [x,y,z], "zone_info"?: {...}}; both corners' blocks are inside.
package com.playmonumenta.scriptedquests.zones;

import org.bukkit.Location;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Zone {
	private final ZoneLayer mLayer;
	private final String mName;
	private final double[] mMin = new double[3];
	private final double[] mMax = new double[3];
	private final ZoneInfo mZoneInfo;

	public Zone(ZoneLayer layer, JsonObject json) {
		mLayer = layer;
		mName = json.get("name").getAsString();
		JsonArray a = json.get("pos1").getAsJsonArray();
		JsonArray b = json.get("pos2").getAsJsonArray();
		for (int i = 0; i < 3; i++) {
			mMin[i] = Math.floor(Math.min(a.get(i).getAsDouble(), b.get(i).getAsDouble()));
			mMax[i] = Math.floor(Math.max(a.get(i).getAsDouble(), b.get(i).getAsDouble())) + 1;
		}
		mZoneInfo = json.has("zone_info") ? new ZoneInfo(json.get("zone_info").getAsJsonObject()) : null;
	}

	public ZoneLayer getLayer() {
		return mLayer;
	}

	public String getName() {
		return mName;
	}

	/** Null for a zone that is not a map area. */
	public ZoneInfo getZoneInfo() {
		return mZoneInfo;
	}

	public boolean within(Location loc) {
		double[] p = {loc.getX(), loc.getY(), loc.getZ()};
		for (int i = 0; i < 3; i++) {
			if (p[i] < mMin[i] || p[i] >= mMax[i]) {
				return false;
			}
		}
		return loc.getWorld() != null && loc.getWorld().getName().equalsIgnoreCase(mLayer.getWorld());
	}
}
