/*
 * Keeps one PlayerData per player UUID in a HashMap. initializePlayerData creates, starts and
 * stores an entry only when none exists, so repeated calls return the same object.
 * removePlayerData clears the player's abilities and despawns their body before dropping the
 * entry. Lookups return null for any UUID that was never initialized or has been removed.
 */
package me.Ralvimex.player;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;

import org.bukkit.entity.Player;

public class PlayerDataManager
{
    private Map<UUID, PlayerData> mData;
    private Core mPlugin;

    public PlayerDataManager(Core plugin)
    {
        mPlugin = plugin;
        mData = new HashMap<>();
    }

    public PlayerData initializePlayerData(Player player)
    {
        PlayerData data = getPlayerData(player.getUniqueId());
        if(data == null)
        {
            data = new PlayerData(mPlugin, player);
            // The runnable starts only for newly created data, so calling this again for the same
            // player does not start a second one.
            data.initiateRunnable();
            mData.put(player.getUniqueId(), data);
        }
        return data;
    }

    public Collection<PlayerData> getAllData()
    {
        // Returns the map's live values view, so later additions or removals show through it.
        return mData.values();
    }

    public PlayerData getPlayerData(UUID uuid)
    {
        return mData.get(uuid);
    }

    public void removePlayerData(UUID uuid)
    {
        PlayerData data = getPlayerData(uuid);
        if(data != null)
        {
            if(data.mAbilities != null) data.mAbilities.clearAbilities();
            if(data.mBody != null)
            {
                data.mBody.despawn();
                // mBody is nulled so that any code still holding this PlayerData does not see the
                // despawned body.
                data.mBody = null;
            }
            mData.remove(uuid);
        }
    }
}
