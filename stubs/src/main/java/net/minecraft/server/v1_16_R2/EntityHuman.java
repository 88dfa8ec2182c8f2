// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityHuman): a human with a game profile; only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftHumanEntity;

import com.mojang.authlib.GameProfile;

public abstract class EntityHuman extends EntityLiving {
    private final GameProfile mProfile;

    protected EntityHuman(World world, GameProfile profile) {
        super(EntityTypes.PLAYER, world);
        mProfile = profile;
        uniqueID = profile.getId();
        addAttribute(Attribute.GENERIC_MOVEMENT_SPEED, 0.1);
        addAttribute(Attribute.GENERIC_ATTACK_DAMAGE, 1.0);
        addAttribute(Attribute.GENERIC_ATTACK_SPEED, 4.0);
    }

    @Override
    public abstract CraftHumanEntity getBukkitEntity();

    public GameProfile getProfile() {
        return mProfile;
    }

    /**
     * Eye height is always 1.62 in this stub, while the real human's eye height follows its pose
     * and drops when sneaking, swimming or sleeping.
     */
    @Override
    public float getHeadHeight() {
        return 1.62F;
    }

    public boolean isCreative() {
        return getBukkitEntity().getGameMode() == GameMode.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return getBukkitEntity().getGameMode() == GameMode.SPECTATOR;
    }
}
