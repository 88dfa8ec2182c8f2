// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.CraftOfflinePlayer): a player known by name or UUID who is not on line.
package org.bukkit.craftbukkit.v1_16_R2;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CraftOfflinePlayer implements OfflinePlayer {
    private final CraftServer mServer;
    private final UUID mUuid;
    private final String mName;

    public CraftOfflinePlayer(CraftServer server, UUID uuid, String name) {
        mServer = server;
        mUuid = uuid;
        mName = name;
    }

    @Override
    public boolean isOnline() { return getPlayer() != null; }

    /**
     * Only the name given at construction, which may be null; unlike CraftBukkit, no name is
     * looked up for an unknown player.
     */
    @Override
    public String getName() { return mName; }

    @Override
    public UUID getUniqueId() { return mUuid; }

    @Override
    public boolean isOp() { return mServer.isOp(mUuid); }

    @Override
    public void setOp(boolean value) { mServer.setOp(mUuid, value); }

    @Override
    public Player getPlayer() { return mServer.getPlayer(mUuid); }

    @Override
    public boolean equals(Object obj) { return obj instanceof OfflinePlayer && mUuid.equals(((OfflinePlayer) obj).getUniqueId()); }

    @Override
    public int hashCode() { return mUuid.hashCode(); }
}
