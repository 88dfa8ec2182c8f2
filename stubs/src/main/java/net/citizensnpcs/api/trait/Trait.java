// Stand-in for the Citizens plug-in (net.citizensnpcs.api.trait.Trait): a behaviour attached to an NPC; it
// applies itself to the NPC's entity when the NPC spawns.
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.npc.NPC;

public abstract class Trait {
	protected NPC npc;

	public NPC getNPC() {
		return npc;
	}

	public void linkToNPC(NPC npc) {
		this.npc = npc;
	}

	/** Called after the NPC's entity is spawned. */
	public void onSpawn() {
	}
}
