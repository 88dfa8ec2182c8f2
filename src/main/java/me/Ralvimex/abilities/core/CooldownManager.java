package me.Ralvimex.abilities.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Per-player timed based self-clearing cooldown system */
public class CooldownManager {
    /**
     * Values are ticks left. They keep counting below zero, and an entry is dropped only at -50 or
     * less, so an expired entry lingers about 2.5 seconds. isOnCooldown treats 0 or less as ready.
     */
    private Map<UUID, HashMap<String, Integer>> mCooldowns = new HashMap<>();
    private Core mPlugin;
    private boolean mInitialized = false;

    public CooldownManager(Core plugin) { mPlugin = plugin; }

    /** Removes ability cooldown and allows for immediate recast */
    public void removeCooldown(Player player, Ability ability) {
        UUID uuid = player.getUniqueId();
        String id = ability.mId;

        HashMap<String, Integer> map = mCooldowns.get(uuid);
        if (map == null) return;

        map.remove(id);
    }

    /** Manually set or adjust a cooldown timer. If cooldown is present in map then the given value
     * is added to it, unless <strong>forceReplace</strong> is set to <strong>true</strong> */
    public void updateCooldown(Player player, Ability ability, int cooldown) {
        updateCooldown(player, ability.mId, cooldown);
    }
    public void updateCooldown(Player player, String id, int cooldown) {
        updateCooldown(player, id, cooldown, false);
    }
    public void updateCooldown(Player player, String id, int cooldown, boolean forceReplace) {
        UUID uuid = player.getUniqueId();

        HashMap<String, Integer> map = mCooldowns.get(uuid);
        // A new map is stored for the player at the end even if none existed before.
        if (map == null) map = new HashMap<>();
        Integer cd = map.get(id);
        // Otherwise the value is added, so negative values shorten. For example, 40 plus -100
        // gives -60, which removes the entry.
        if (cd == null || forceReplace) {
            map.put(id, cooldown);
        } else  {
            cd += cooldown;
            if (cd <= -50) map.remove(id);
            else map.put(id, cd);
        }

        mCooldowns.put(uuid, map);
    }

    /** True if ability is on cooldown, provided the ability's ID */
    public boolean isOnCooldown(Player player, String id) {
        UUID uuid = player.getUniqueId();

        HashMap<String, Integer> map = mCooldowns.get(uuid);
        if (map != null) {
            Integer cd = map.get(id);
            if (cd != null) return cd > 0;
        } return false;
    }

    /** returns player's cooldown keys */
    public Set<String> getCooldowns(Player player) {
        HashMap<String, Integer> map = mCooldowns.get(player.getUniqueId());
        // Returns the live key set, or null when the player has no map.
        if (map != null) return map.keySet();
        return null;
    }

    /** Returns number of ticks to cooldown */
    public int getCooldown(Player player, String id) {
        UUID uuid = player.getUniqueId();

        HashMap<String, Integer> map = mCooldowns.get(uuid);
        if (map != null) {
            Integer cd = map.get(id);
            if (cd != null) return cd;
            else return 0;
        } return 0;
    }

    /** Counts down cooldowns by provided number. If map is empty, returns true */
    public boolean updateCooldowns(Player player, int ticks, boolean remove) {
        UUID uuid = player.getUniqueId();

        HashMap<String, Integer> map = mCooldowns.get(uuid);
        if (map != null) {
            Iterator<String> cds = map.keySet().iterator();
            while (cds.hasNext()) {
                String abil = cds.next();
                int cd = map.get(abil);
                // Callers pass negative ticks to count down, so 40 with -10 becomes 30.
                cd += ticks;
                if (cd <= -50) cds.remove();
                else map.put(abil, cd);
            }
            // Returning true lets a caller that passed remove as false drop the player's map
            // itself.
            if (map.keySet().size() <= 0) {
                if (remove) mCooldowns.remove(uuid);
                return true;
            } else {
                mCooldowns.put(uuid, map);
                return false;
            }
        } else return true;
    }

    /** Repeating task responsible for cooldown management */
    public void initiateRunnable() {
        // This guard stops a second task from being scheduled, which would double the countdown
        // rate.
        if (!mInitialized) {
            // Runs every 10 ticks and subtracts 10 each time, so cooldowns fall at real time. Maps
            // of offline players are skipped and kept.
            Bukkit.getScheduler().scheduleSyncRepeatingTask(mPlugin, () -> {
                Iterator<UUID> it = mCooldowns.keySet().iterator();
                while (it.hasNext()) {
                    UUID uuid = it.next();
                    Player player = Bukkit.getPlayer(uuid);
                    if (player != null) {
                        // Removal goes through the iterator, because removing from the map inside
                        // this loop would throw ConcurrentModificationException.
                        if (updateCooldowns(player, -10, false)) it.remove();
                    }
                }
            }, 0L, 10L);
            mInitialized = true;
        }
    }
}
