/*
 * Reads safe-spot locations from JSON files under the plugin's death/safe_spots folder and its
 * subfolders. Each location is tied to the zone info of every scripted-quests zone that contains
 * it, and the results are grouped by world. findNearestSafeSpot then picks one spot from the
 * player's world, weighing distance against the player's current zone and the zone ids in
 * data.mZones. loadSafeSpots must run before lookups return anything, and a later call replaces
 * all spots.
 */
package me.Ralvimex.player.death;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.zones.Zone;
import com.playmonumenta.scriptedquests.zones.ZoneInfo;
import com.playmonumenta.scriptedquests.zones.ZoneLayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;

public class DeathManager {
    /**
     * A list is created only when a spot is added, so every list stored here holds at least one
     * spot.
     */
    private Map<World, List<DeathSafeSpot>> mSafeSpots = new HashMap<>();
    private Core mPlugin;

    public DeathManager(Core plugin) {
        mPlugin = plugin;
    }

    public void loadSafeSpots() {
        mSafeSpots.clear();
        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Safe Spots...");

        JsonParser parser = new JsonParser();

        File folder = new File(mPlugin.getDataFolder() + File.separator + "death" + File.separator + "safe_spots");
        if (!folder.exists())
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();

        // Sums the loadSafeSpotFiles results, which count one per location and matching zone
        // rather than one per file.
        int loaded = 0;
        for (File file : folder.listFiles()) {
            loaded += loadSafeSpotFiles(parser, file);
        }

        Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Safe Spot Files!");
    }

    /**
     * Returns null only when the world has no safe spots. The nearest spot whose zone is in
     * data.mZones is taken; the first spot in the list only when no spot's zone is there. Zone ids
     * are compared without case.
     */
    public DeathSafeSpot findNearestSafeSpot(PlayerData data, Location loc) {
        List<DeathSafeSpot> safeSpots = mSafeSpots.get(loc.getWorld());
        if (safeSpots != null) {
            ZoneInfo zone = data.mZone;
            DeathSafeSpot nearest = null;
            // Distance of the current pick. Its starting 0 is never compared, because the first
            // spot is always taken. Example with no current zone: A at 10 in a known zone is
            // taken, B at 5 in an unknown zone is skipped, and C at 3 in a known zone replaces A.
            double maxDist = 0;
            // A spot at an equal distance keeps the earlier pick. List order follows directory
            // listing order, which File.listFiles leaves unspecified.
            for (DeathSafeSpot safeSpot : safeSpots) {
                double dist = loc.distance(safeSpot.mLoc);
                // Keep the current pick once it lies in the player's zone, unless a closer spot in that zone comes along;
                // otherwise only take spots in known zones that are closer or replace a pick in an unknown zone
                if (zone != null && nearest != null && nearest.mZone.mId.equalsIgnoreCase(zone.mId) &&
                    !(dist < maxDist && safeSpot.mZone.mId.equalsIgnoreCase(zone.mId)) ||
                    nearest != null && (!(dist < maxDist) && data.mZones.contains(nearest.mZone.mId) || !data.mZones.contains(safeSpot.mZone.mId))) {
                    continue;
                }
                nearest = safeSpot;
                maxDist = dist;
            }
            return nearest;
        }
        return null;
    }

    private int loadSafeSpotFiles(JsonParser parser, File file) {
        int loaded = 0;
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loaded += loadSafeSpotFiles(parser, f);
            }
        } else if (file.getName().endsWith(".json")) {
            try (FileReader reader = new FileReader(file)) {
                JsonObject json = parser.parse(reader).getAsJsonObject();

                // Each file needs a top-level safe_spots array of location strings. Without it,
                // get returns null, and the resulting NullPointerException is not caught here, so
                // it ends the whole load.
                for (JsonElement element : json.get("safe_spots").getAsJsonArray()) {
                    Location loc = Utils.getLocation(element.getAsString(), true);

                    // A location inside zones on several layers yields one spot per zone, each
                    // with its own mZone. A location in no zone adds nothing.
                    Map<String, Zone> zoneLayers = Plugin.getInstance().mZoneManager.getZones(loc);
                    for (String zoneName : zoneLayers.keySet()) {
                        Zone zone = zoneLayers.get(zoneName);
                        ZoneLayer layer = zone.getLayer();
                        World world = Bukkit.getWorld(layer.getWorld());
                        if (world != null && world.getName().equalsIgnoreCase(loc.getWorld().getName())) {
                            ZoneInfo info = zone.getZoneInfo();
                            if (info != null) {
                                DeathSafeSpot safeSpot = new DeathSafeSpot(loc);
                                safeSpot.mZone = info;
                                // Gets or creates the world's list; the put is harmless when the
                                // list was already stored.
                                List<DeathSafeSpot> safeSpots = mSafeSpots.get(world);
                                if (safeSpots == null) {
                                    safeSpots = new ArrayList<>();
                                }
                                safeSpots.add(safeSpot);
                                mSafeSpots.put(world, safeSpots);
                                loaded++;
                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }
}
