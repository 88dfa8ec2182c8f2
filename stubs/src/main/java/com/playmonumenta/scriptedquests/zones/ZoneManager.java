// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.zones.ZoneManager): the zone layers of
// zone_layers/**.json, the zone of each layer a location is in, and each player's current zones (a change fires
// ZoneChangeEvent, one per layer).
package com.playmonumenta.scriptedquests.zones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

import com.playmonumenta.scriptedquests.Plugin;

public class ZoneManager {
	private final List<ZoneLayer> mLayers = new ArrayList<>();
	private final Map<UUID, Map<String, Zone>> mPlayerZones = new HashMap<>();

	public ZoneManager(Plugin plugin) {
		plugin.forEachJson("zone_layers", json -> mLayers.add(new ZoneLayer(json)));
		plugin.getLogger().info("Loaded " + mLayers.size() + " zone layers");
	}

	/** Layer name to the zone of that layer the location is in (layers with none are left out). */
	public Map<String, Zone> getZones(Location loc) {
		Map<String, Zone> zones = new LinkedHashMap<>();
		for (ZoneLayer layer : mLayers) {
			Zone zone = layer.getZone(loc);
			if (zone != null) {
				zones.put(layer.getName(), zone);
			}
		}
		return zones;
	}

	/** The player is at loc: fires a ZoneChangeEvent for each layer whose zone differs from the last one seen. */
	public void update(Player player, Location loc) {
		Map<String, Zone> last = mPlayerZones.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
		Map<String, Zone> now = getZones(loc);
		for (ZoneLayer layer : mLayers) {
			Zone from = last.get(layer.getName());
			Zone to = now.get(layer.getName());
			if (from != to) {
				if (to == null) {
					last.remove(layer.getName());
				} else {
					last.put(layer.getName(), to);
				}
				Bukkit.getPluginManager().callEvent(new ZoneChangeEvent(player, layer.getName(), from, to));
			}
		}
	}

	public void forget(Player player) {
		mPlayerZones.remove(player.getUniqueId());
	}
}
