// Stand-in for the Citizens plug-in (net.citizensnpcs.api.npc.MetadataStore): an NPC's keyed data.
package net.citizensnpcs.api.npc;

public interface MetadataStore {
	<T> T get(String key, T def);

	void set(String key, Object data);

	/** As set; the real plug-in also saves these with the NPC. */
	void setPersistent(String key, Object data);
}
