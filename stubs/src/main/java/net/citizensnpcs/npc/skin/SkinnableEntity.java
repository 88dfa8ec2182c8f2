// Stand-in for the Citizens plug-in (net.citizensnpcs.npc.skin.SkinnableEntity): an NPC entity that wears a skin.
package net.citizensnpcs.npc.skin;

public interface SkinnableEntity {
	/** The skin of the player with this name. */
	void setSkinName(String name, boolean forceUpdate);

	/** A skin from its texture data and signature, kept under the name. */
	void setSkinPersistent(String skinName, String signature, String data);
}
