// Stand-in for the Citizens plug-in (net.citizensnpcs.api.CitizensAPI): the NPC registry.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.MemoryNPCRegistry;
import net.citizensnpcs.api.npc.NPCRegistry;

public class CitizensAPI {
	private static final NPCRegistry REGISTRY = new MemoryNPCRegistry();

	public static NPCRegistry getNPCRegistry() {
		return REGISTRY;
	}
}
