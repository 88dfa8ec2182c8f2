// Stand-in for the Citizens plug-in (net.citizensnpcs.trait.SkinTrait): the skin an NPC player wears, put on its
// entity (a SkinnableEntity) while spawned.
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.npc.skin.SkinnableEntity;

public class SkinTrait extends Trait {
	private String skinName;
	private String signature;
	private String textureRaw;

	public void setSkinPersistent(String skinName, String signature, String data) {
		this.skinName = skinName;
		this.signature = signature;
		this.textureRaw = data;
		onSpawn();
	}

	@Override
	public void onSpawn() {
		if (npc == null || !npc.isSpawned() || textureRaw == null) {
			return;
		}
		if (npc.getEntity() instanceof SkinnableEntity) {
			((SkinnableEntity) npc.getEntity()).setSkinPersistent(skinName, signature, textureRaw);
		}
	}
}
