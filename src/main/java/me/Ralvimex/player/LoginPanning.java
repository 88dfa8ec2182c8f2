/*
 * Builds a looping camera path from configured points and moves players along it in spectator
 * mode. The constructor reads the world, speed and points, then precomputes one location per tick
 * between consecutive points. addPlayer teleports the player to the path start and then advances
 * them one point per tick until removePlayer or logout. A per-player session token lets stale
 * tasks stop themselves.
 */
package me.Ralvimex.player;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class LoginPanning {
    private final Core mPlugin;
    private final List<UUID> mActivePlayers = new ArrayList<>();
    /**
     * Holds the current task token for each player, compared by identity, so a remove followed by
     * a re-add makes the old task cancel itself.
     */
    private final Map<UUID, Object> mSessions = new HashMap<>();
    private final World mWorld;
    private final double mSpeed;
    private List<Location> mMasterPoints = new ArrayList<>();
    private List<Location> mTPPoints;

    public LoginPanning(Core plugin, JsonObject config) {
        mPlugin = plugin;
        mWorld = Bukkit.getWorld(config.get("loginCameraWorld").getAsString());
        mSpeed = config.get("loginCameraSpeed").getAsDouble();

        JsonArray points = config.get("loginCameraPoints").getAsJsonArray();
        for (JsonElement element : points) {
            mMasterPoints.add(Utils.getLocation(element.getAsString(), true, mWorld));
        }

        mTPPoints = calculateCameraPath();
    }

    private List<Location> calculateBetween(Location from, Location to) {
        List<Location> points = new ArrayList<>();
        Location loc = from.clone();
        // Ticks per segment: a 10-block gap at speed 0.5 gives 20. The loop rounds a fractional
        // count up, and identical points give zero frames and add nothing.
        double frames = (loc.distance(to) / mSpeed);
        Vector move = Utils.getDirectionTo(to, from, false).multiply(1d / frames);
        Vector look = from.getDirection().normalize();
        // The change in facing is spread evenly over the frames so the view turns linearly.
        Vector turnVector = to.getDirection().normalize().subtract(from.getDirection().normalize());
        double x = turnVector.getX() / frames;
        double y = turnVector.getY() / frames;
        double z = turnVector.getZ() / frames;
        for (int i = 0; i < frames; i++) {
            loc.add(move);
            // Vector.add changes look in place, so the turn accumulates, and each stored point is
            // a clone of loc.
            loc.setDirection(look.add(new Vector(x,y,z)));
            points.add(loc.clone());
        }
        return points;
    }

    /**
     * Calculate the path for our TP points
     * @return location points to teleport to
     */
    public List<Location> calculateCameraPath() {
        List<Location> points = new ArrayList<>();

        for (int i = 0; i < mMasterPoints.size(); i++) {
            Location from = mMasterPoints.get(i);
            // The last point pairs with the first, closing the path into a loop.
            Location to = i+1 < mMasterPoints.size() ? mMasterPoints.get(i + 1) : mMasterPoints.get(0);

            points.addAll(calculateBetween(from, to));
        }

        return points;
    }

    public void addPlayer(Player player) {
        // Players already panning are ignored so that one camera never gets two tasks.
        if (mActivePlayers.contains(player.getUniqueId())) {
            return;
        }

        mActivePlayers.add(player.getUniqueId());
        final Object session = new Object();
        mSessions.put(player.getUniqueId(), session);

        // This needs a non-empty path, and the timer starts only once this teleport completes.
        CompletableFuture<Boolean> future = player.teleportAsync(mTPPoints.get(0));
        future.thenApply(result -> {
            player.setGameMode(GameMode.SPECTATOR);
            new BukkitRunnable() {
                int index = 0;
                @Override
                public void run() {
                    // A stale task stops without touching the maps, which may now hold a newer
                    // session.
                    if (mSessions.get(player.getUniqueId()) != session) {
                        cancel();
                        return;
                    }
                    if (player.isOnline() && mActivePlayers.contains(player.getUniqueId())) {
                        player.setGameMode(GameMode.SPECTATOR);
                        Location loc = mTPPoints.get(index);
                        ((CraftPlayer) player).getHandle().b.teleport(loc);
                        // The index wraps to zero so the path repeats.
                        index++;
                        if (index >= mTPPoints.size()) {
                            index = 0;
                        }
                    } else {
                        cancel();
                        mActivePlayers.remove(player.getUniqueId());
                        // The entry is removed only if it still holds this task's token.
                        mSessions.remove(player.getUniqueId(), session);
                    }
                }
            }.runTaskTimer(mPlugin, 0, 1L);

            return result;
        });
    }

    /**
     * Clears the flag and the session. The running task sees it on its next tick, then cancels itself.
     */
    public void removePlayer(Player player) {
        mActivePlayers.remove(player.getUniqueId());
        mSessions.remove(player.getUniqueId());
    }
}
