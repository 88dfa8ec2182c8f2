// Stand-in for the Citizens plug-in (net.citizensnpcs.trait.Gravity): while enabled, the NPC is held up (no gravity).
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

public class Gravity extends Trait {
	private boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		onSpawn();
	}

	@Override
	public void onSpawn() {
		if (npc != null && npc.isSpawned()) {
			npc.getEntity().setGravity(!enabled);
		}
	}
}
