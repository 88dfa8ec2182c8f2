// Stand-in for the Citizens plug-in (net.citizensnpcs.api.npc.MemoryNPCRegistry): an NPC registry kept in memory.
package net.citizensnpcs.api.npc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

import net.citizensnpcs.npc.CitizensNPC;

public class MemoryNPCRegistry implements NPCRegistry {
	private final List<NPC> npcs = new ArrayList<>();
	private int nextId = 0;

	@Override
	public NPC createNPC(EntityType type, String name) {
		NPC npc = new CitizensNPC(this, nextId++, type, name);
		npcs.add(npc);
		return npc;
	}

	@Override
	public NPC getNPC(Entity entity) {
		if (entity == null) {
			return null;
		}
		for (NPC npc : npcs) {
			Entity e = npc.getEntity();
			if (e != null && e.getUniqueId().equals(entity.getUniqueId())) {
				return npc;
			}
		}
		return null;
	}

	@Override
	public boolean isNPC(Entity entity) {
		return getNPC(entity) != null;
	}

	/** Called by an NPC when it is destroyed. */
	public void deregister(NPC npc) {
		npcs.remove(npc);
	}

	@Override
	public void deregisterAll() {
		for (NPC npc : new ArrayList<>(npcs)) {
			npc.destroy();
		}
		npcs.clear();
	}

	@Override
	public Iterator<NPC> iterator() {
		return new ArrayList<>(npcs).iterator();
	}
}
