package me.Ralvimex.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when the last mob drops an entity from its threat table; mob is that mob.
 */
public class EntityLeaveCombatEvent extends Event
{
	private static final HandlerList handlers = new HandlerList();

	private final LivingEntity mEntity;
	private final LivingEntity mMob;

	public EntityLeaveCombatEvent(LivingEntity entity, LivingEntity mob)
	{
		this.mEntity = entity;
		this.mMob = mob;
	}

	public LivingEntity getEntity()
	{
		return mEntity;
	}

	public LivingEntity getMob()
	{
		return mMob;
	}

	public HandlerList getHandlers()
	{
		return handlers;
	}

	public static HandlerList getHandlerList()
	{
		return handlers;
	}
}
