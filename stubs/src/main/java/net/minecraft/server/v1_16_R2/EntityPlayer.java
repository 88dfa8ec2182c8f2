// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityPlayer): a connected player; only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;

import com.mojang.authlib.GameProfile;

public class EntityPlayer extends EntityHuman {
    public final PlayerConnection playerConnection = new PlayerConnection(this);

    public EntityPlayer(World world, GameProfile profile) {
        super(world, profile);
    }

    @Override
    public CraftPlayer getBukkitEntity() {
        return (CraftPlayer) bukkitEntity;
    }
}
