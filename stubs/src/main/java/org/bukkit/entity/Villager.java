// Stand-in for the Bukkit API (org.bukkit.entity.Villager): only the members this plug-in calls.
package org.bukkit.entity;

public interface Villager extends Ageable {
    void setProfession(Profession profession);

    void setVillagerType(Type type);

    enum Profession {
        NONE
    }

    enum Type {
        PLAINS
    }
}
