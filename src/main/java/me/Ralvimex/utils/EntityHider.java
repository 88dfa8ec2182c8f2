package me.Ralvimex.utils;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Hides entities from single players. With BLACKLIST every entity is seen until it is hidden from
 * a player.
 */
public class EntityHider {

	public enum Policy {
		BLACKLIST
	}

	private final Plugin mPlugin;

	public EntityHider(Plugin plugin, Policy policy) {
		mPlugin = plugin;
	}

	/**
	 * Returns whether the entity was visible to the observer before.
	 */
	public boolean hideEntity(Player observer, Entity entity) {
		boolean visible = observer.canSee(entity);
		observer.hideEntity(mPlugin, entity);
		return visible;
	}

	/**
	 * Returns whether the entity was hidden from the observer before.
	 */
	public boolean showEntity(Player observer, Entity entity) {
		boolean hidden = !observer.canSee(entity);
		observer.showEntity(mPlugin, entity);
		return hidden;
	}

	public boolean canSee(Player observer, Entity entity) {
		return observer.canSee(entity);
	}
}
