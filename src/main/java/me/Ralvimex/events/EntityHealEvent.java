package me.Ralvimex.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before an entity is healed. Listeners may scale the amount or cancel the heal. The healer
 * is null for heals without a source, such as regeneration.
 */
public class EntityHealEvent extends Event implements Cancellable
{
	private static final HandlerList handlers = new HandlerList();
	private boolean mCancelled = false;

	private final LivingEntity mEntity;
	private final LivingEntity mHealer;
	private final HealType mType;
	private double mAmount;

	public EntityHealEvent(LivingEntity entity, LivingEntity healer, double amount, HealType type)
	{
		this.mEntity = entity;
		this.mHealer = healer;
		this.mAmount = amount;
		this.mType = type;
	}

	public LivingEntity getEntity()
	{
		return mEntity;
	}

	public LivingEntity getHealer()
	{
		return mHealer;
	}

	public HealType getType()
	{
		return mType;
	}

	public double getAmount()
	{
		return mAmount;
	}

	public void setAmount(double amount)
	{
		this.mAmount = amount;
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
