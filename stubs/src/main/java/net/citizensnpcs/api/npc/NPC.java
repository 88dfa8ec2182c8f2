// Stand-in for the Citizens plug-in (net.citizensnpcs.api.npc.NPC): a server-controlled entity that can be
// spawned and despawned, with traits and data.
package net.citizensnpcs.api.npc;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

import net.citizensnpcs.api.trait.Trait;

public interface NPC {
	int getId();

	String getName();

	MetadataStore data();

	/** The NPC's trait of this class, added first if it has none. */
	<T extends Trait> T getTrait(Class<T> trait);

	/** Protected NPCs can't be hurt (the default). */
	void setProtected(boolean isProtected);

	boolean spawn(Location location);

	boolean despawn();

	boolean isSpawned();

	/** The spawned entity, or null. */
	Entity getEntity();

	/** Despawns the NPC and removes it from its registry. */
	void destroy();
}
