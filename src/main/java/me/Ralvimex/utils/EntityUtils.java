package me.Ralvimex.utils;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.bosses.RPGMobBoss;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class EntityUtils {

	/**
	 * Removes the entity with what the plug-in keeps for it: an RPG mob is unloaded (its stands,
	 * threat and entity data go too), any other entity loses its entity data.
	 */
	public static void removeEntity(Core plugin, Entity entity) {
		if (entity == null) {
			return;
		}
		if (entity.hasMetadata("MobRPGBossMetakey")) {
			((RPGMobBoss) entity.getMetadata("MobRPGBossMetakey").get(0).value()).unload();
		}
		entity.remove();
		if (entity instanceof LivingEntity) {
			plugin.mEntityManager.removeData((LivingEntity) entity);
		}
	}
}
