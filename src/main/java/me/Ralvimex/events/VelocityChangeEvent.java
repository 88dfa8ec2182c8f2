package me.Ralvimex.events;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.util.Vector;

/**
 * Fired before the plug-in pushes an entity. Listeners may change the velocity or cancel the push.
 * The type is null for pushes of no particular kind.
 */
public class VelocityChangeEvent extends Event implements Cancellable
{
	private static final HandlerList handlers = new HandlerList();
	private boolean mCancelled = false;

	private final Entity mEntity;
	private final VelocityChangeType mType;
	private Vector mVelocity;

	public VelocityChangeEvent(Entity entity, Vector velocity, VelocityChangeType type)
	{
		this.mEntity = entity;
		this.mVelocity = velocity;
		this.mType = type;
	}

	public Entity getEntity()
	{
		return mEntity;
	}

	public VelocityChangeType getType()
	{
		return mType;
	}

	public Vector getVelocity()
	{
		return mVelocity;
	}

	public void setVelocity(Vector velocity)
	{
		this.mVelocity = velocity;
	}

	public boolean isCancelled()
	{
		return mCancelled;
	}

	public void setCancelled(boolean cancel)
	{
		this.mCancelled = cancel;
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
