// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity): only the members this plug-in calls.
package org.bukkit.entity;


import org.bukkit.Location;
import org.bukkit.attribute.Attributable;
import org.bukkit.block.Block;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public interface LivingEntity extends Entity, Attributable, ProjectileSource {
    double getEyeHeight();

    Location getEyeLocation();

    boolean hasLineOfSight(Entity other);

    double getHealth();

    void setHealth(double health);

    @Deprecated
    double getMaxHealth();

    void setAbsorptionAmount(double amount);

    void damage(double amount);

    void damage(double amount, Entity source);

    boolean addPotionEffect(PotionEffect effect);

    boolean hasPotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);

    EntityEquipment getEquipment();

    void setCanPickupItems(boolean pickup);

    void setCollidable(boolean collidable);

    void setRemoveWhenFarAway(boolean remove);

    void setNoDamageTicks(int ticks);

    void setAI(boolean ai);

    void setInvisible(boolean invisible);

    boolean isInvisible();

    void swingMainHand();

    void swingOffHand();

    Block getTargetBlockExact(int maxDistance);
}
