// Stand-in for the Citizens plug-in (net.citizensnpcs.npc.CitizensNPC): an NPC whose entity is a real entity of
// the stand-in world (spawned with World.spawnEntity; a player NPC is an EntityHumanNPC); its traits apply
// themselves when it spawns.
package net.citizensnpcs.npc;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

import net.citizensnpcs.api.npc.MemoryNPCRegistry;
import net.citizensnpcs.api.npc.MetadataStore;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.SimpleMetadataStore;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.nms.v1_16_R2.entity.EntityHumanNPC;

public class CitizensNPC implements NPC {
	private final MemoryNPCRegistry registry;
	private final int id;
	private final EntityType type;
	private final String name;
	private final MetadataStore data = new SimpleMetadataStore();
	private final Map<Class<? extends Trait>, Trait> traits = new LinkedHashMap<>();
	private boolean isProtected = true;
	private Entity entity;

	public CitizensNPC(MemoryNPCRegistry registry, int id, EntityType type, String name) {
		this.registry = registry;
		this.id = id;
		this.type = type;
		this.name = name;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public MetadataStore data() {
		return data;
	}

	@Override
	public <T extends Trait> T getTrait(Class<T> clazz) {
		Trait trait = traits.get(clazz);
		if (trait == null) {
			try {
				trait = clazz.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Can't create trait " + clazz.getName(), e);
			}
			trait.linkToNPC(this);
			traits.put(clazz, trait);
			if (isSpawned()) {
				trait.onSpawn();
			}
		}
		return clazz.cast(trait);
	}

	@Override
	public void setProtected(boolean isProtected) {
		this.isProtected = isProtected;
		if (isSpawned()) {
			entity.setInvulnerable(isProtected);
		}
	}

	@Override
	public boolean spawn(Location location) {
		if (isSpawned() || location == null || location.getWorld() == null) {
			return false;
		}
		entity = type == EntityType.PLAYER ? EntityHumanNPC.spawn(location, name == null ? "" : name)
				: location.getWorld().spawnEntity(location, type);
		entity.setInvulnerable(isProtected);
		if (type != EntityType.PLAYER && name != null && !name.isEmpty()) {
			entity.setCustomName(name);
		}
		entity.setCustomNameVisible(name != null && !name.isEmpty() && data.get("nameplate-visible", true));
		for (Trait trait : traits.values()) {
			trait.onSpawn();
		}
		return true;
	}

	@Override
	public boolean despawn() {
		if (entity == null) {
			return false;
		}
		entity.remove();
		entity = null;
		return true;
	}

	@Override
	public boolean isSpawned() {
		return entity != null && entity.isValid();
	}

	@Override
	public Entity getEntity() {
		return entity;
	}

	@Override
	public void destroy() {
		despawn();
		registry.deregister(this);
	}
}
