// Stand-in for NMS v1_16_R2 (net.minecraft.server.v1_16_R2.EntityTypes): an entity type with its size; only the members this plug-in calls.
package net.minecraft.server.v1_16_R2;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.entity.EntityType;

public class EntityTypes<T extends Entity> {
    private static final Map<EntityType, EntityTypes<?>> BY_BUKKIT = new EnumMap<>(EntityType.class);

    public static final EntityTypes<EntityPlayer> PLAYER = register(EntityType.PLAYER, 0.6F, 1.8F);
    static {
        register(EntityType.VILLAGER, 0.6F, 1.95F);
        register(EntityType.ZOMBIE, 0.6F, 1.95F);
        register(EntityType.SKELETON, 0.6F, 1.99F);
        register(EntityType.SPIDER, 1.4F, 0.9F);
        register(EntityType.CAVE_SPIDER, 0.7F, 0.5F);
        register(EntityType.ARMOR_STAND, 0.5F, 1.975F);
        register(EntityType.ARROW, 0.5F, 0.5F);
        register(EntityType.SPECTRAL_ARROW, 0.5F, 0.5F);
        register(EntityType.TRIDENT, 0.5F, 0.5F);
        register(EntityType.DROPPED_ITEM, 0.25F, 0.25F);
        register(EntityType.BOAT, 1.375F, 0.5625F);
        register(EntityType.FALLING_BLOCK, 0.98F, 0.98F);
    }

    private final EntityType mBukkitType;
    public final float width;
    public final float height;

    private EntityTypes(EntityType bukkitType, float width, float height) {
        mBukkitType = bukkitType;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityTypes<T> register(EntityType type, float width, float height) {
        EntityTypes<T> types = new EntityTypes<>(type, width, height);
        BY_BUKKIT.put(type, types);
        return types;
    }

    /**
     * Only the twelve types registered above exist here, so any other Bukkit type gives null,
     * unlike the real registry, which holds every entity type.
     */
    public static EntityTypes<?> of(EntityType type) {
        return BY_BUKKIT.get(type);
    }

    public EntityType getBukkitType() {
        return mBukkitType;
    }
}
