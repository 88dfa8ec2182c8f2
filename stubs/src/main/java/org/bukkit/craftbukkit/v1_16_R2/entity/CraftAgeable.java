// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.entity.CraftAgeable): a creature that grows up.
package org.bukkit.craftbukkit.v1_16_R2.entity;

import net.minecraft.server.v1_16_R2.EntityCreature;

import org.bukkit.craftbukkit.v1_16_R2.CraftServer;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.EntityType;

public abstract class CraftAgeable extends CraftCreature implements Ageable {
    private boolean mAdult = true;

    protected CraftAgeable(CraftServer server, EntityCreature entity, EntityType type) {
        super(server, entity, type);
    }

    /**
     * Sets a flag, while CraftBukkit resets the age to 0.
     */
    @Override
    public void setAdult() { mAdult = true; }

}
