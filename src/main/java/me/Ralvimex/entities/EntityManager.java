/*
 * Keeps combat records for non-player living entities in a map keyed by UUID. initializeEntityData
 * builds a record, resets the entity's base attributes and stores the record. getEntityData sends
 * players to the player manager and looks everything else up in the map, returning null until a
 * record has been initialized. removeData drops the record.
 */
package me.Ralvimex.entities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.player.DamageRange;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityManager
{
	private Map<UUID, EntityData> mData = new HashMap<UUID, EntityData>();
	private Core mPlugin;

	public EntityManager(Core plugin)
	{
		this.mPlugin = plugin;
	}

	public EntityData initializeEntityData(LivingEntity entity, DamageRange damageRange)
	{
		EntityData data = new EntityData(mPlugin, entity);
		// The attack damage attribute is changed only when the entity has one.
		if (entity.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE) != null)
		{
			entity.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(-30D);
		}
		entity.getAttribute(Attribute.GENERIC_ARMOR).setBaseValue(-30D);
		entity.getAttribute(Attribute.GENERIC_ARMOR_TOUGHNESS).setBaseValue(-30D);
		entity.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).setBaseValue(1D);
		data.mPhysicalDamageRange = damageRange;
		// A second call for the same entity replaces its earlier record.
		mData.put(entity.getUniqueId(), data);
		return data;
	}

	public Collection<EntityData> getAllData()
	{
		// Returns the map's live values view, so later puts and removals show through it.
		return mData.values();
	}

	public EntityData getEntityData(LivingEntity e)
	{
		if (e instanceof Player)
		{
			return mPlugin.mPlayerManager.getPlayerData(e.getUniqueId());
		}
		else if (mData.containsKey(e.getUniqueId()))
		{
			return mData.get(e.getUniqueId());
		}
		return null;
	}

	public void removeData(LivingEntity entity)
	{
		mData.remove(entity.getUniqueId());
	}
}
