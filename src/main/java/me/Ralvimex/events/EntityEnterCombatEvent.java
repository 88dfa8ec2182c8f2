package me.Ralvimex.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when the first mob puts an entity on its threat table; mob is that mob.
 */
public class EntityEnterCombatEvent extends Event
{
	private static final HandlerList handlers = new HandlerList();

	private final LivingEntity mEntity;
	private final LivingEntity mMob;

	public EntityEnterCombatEvent(LivingEntity entity, LivingEntity mob)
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
