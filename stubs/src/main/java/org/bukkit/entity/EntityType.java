// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): only the constants this plug-in (and its sample data) names.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class),
    VILLAGER(Villager.class),
    ZOMBIE(Zombie.class),
    SKELETON(Skeleton.class),
    SPIDER(Spider.class),
    CAVE_SPIDER(CaveSpider.class),
    ARMOR_STAND(ArmorStand.class),
    ARROW(Arrow.class),
    SPECTRAL_ARROW(SpectralArrow.class),
    TRIDENT(Trident.class),
    DROPPED_ITEM(Item.class),
    BOAT(Boat.class),
    FALLING_BLOCK(FallingBlock.class);

    private final Class<? extends Entity> clazz;

    EntityType(Class<? extends Entity> clazz) {
        this.clazz = clazz;
    }

    public Class<? extends Entity> getEntityClass() {
        return clazz;
    }
}
