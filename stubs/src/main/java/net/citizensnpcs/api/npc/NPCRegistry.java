// Stand-in for the Citizens plug-in (net.citizensnpcs.api.npc.NPCRegistry): the NPCs that exist.
package net.citizensnpcs.api.npc;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface NPCRegistry extends Iterable<NPC> {
	NPC createNPC(EntityType type, String name);

	NPC getNPC(Entity entity);

	boolean isNPC(Entity entity);

	/** Despawns and forgets every NPC. */
	void deregisterAll();
}
