// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftVillager): a villager with a profession and a type.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityVillager;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;

public class CraftVillager extends CraftAgeable implements Villager {
    private Profession mProfession = Profession.NONE;
    private Type mType = Type.PLAINS;

    public CraftVillager(CraftServer server, EntityVillager entity) {
        super(server, entity, EntityType.VILLAGER);
    }

    /**
     * Profession and type are stored with no null check; CraftBukkit rejects null and writes them
     * into the NMS villager data.
     */
    @Override
    public void setProfession(Profession profession) { mProfession = profession; }

    @Override
    public void setVillagerType(Type type) { mType = type; }
}
