// Stand-in for the LibsDisguises plug-in (me.libraryaddict.disguise.disguisetypes.Disguise): an entity shown to
// players as another kind. Started disguises are kept per entity (a new one replaces the old).
package me.libraryaddict.disguise.disguisetypes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;

public abstract class Disguise {
	private static final Map<UUID, Disguise> ACTIVE = new HashMap<>();

	/** The disguise started on the entity, or null (read by DisguiseAPI). */
	public static Disguise getActive(Entity entity) {
		return ACTIVE.get(entity.getUniqueId());
	}

	private final DisguiseType type;
	private final FlagWatcher watcher = new FlagWatcher();
	private Entity entity;
	private boolean replaceSounds = true;
	private boolean started;

	protected Disguise(DisguiseType type) {
		this.type = type;
	}

	public DisguiseType getType() {
		return type;
	}

	public FlagWatcher getWatcher() {
		return watcher;
	}

	public Entity getEntity() {
		return entity;
	}

	public Disguise setEntity(Entity entity) {
		if (started) {
			throw new IllegalStateException("This disguise is already in use! Try .clone()");
		}
		this.entity = entity;
		return this;
	}

	public Disguise setReplaceSounds(boolean replaceSounds) {
		this.replaceSounds = replaceSounds;
		return this;
	}

	/** Puts the disguise on its entity; false when there is no entity or it already runs. */
	public boolean startDisguise() {
		if (started || entity == null) {
			return false;
		}
		Disguise old = ACTIVE.put(entity.getUniqueId(), this);
		if (old != null) {
			old.started = false;
		}
		started = true;
		return true;
	}
}
