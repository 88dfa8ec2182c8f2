// Stand-in for the Bukkit API (org.bukkit.entity.AbstractArrow): only the members this plug-in calls.
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
    double getDamage();

    void setDamage(double damage);

    int getPierceLevel();

    void setPierceLevel(int pierceLevel);

    boolean isCritical();

    void setCritical(boolean critical);
}
