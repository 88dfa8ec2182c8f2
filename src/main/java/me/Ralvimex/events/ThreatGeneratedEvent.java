/*
 * Cancellable Bukkit event announcing an amount of threat that a damager generated against an
 * entity. Listeners may change the amount through setThreat or cancel it; the two entities have no
 * setters. One static handler list serves both handler methods.
 */
package me.Ralvimex.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ThreatGeneratedEvent extends Event implements Cancellable
{
	private static final HandlerList handlers = new HandlerList();
	private boolean mCancelled = false;

	private LivingEntity mEntity;
	private LivingEntity mDamager;
	private double mThreat;

	public ThreatGeneratedEvent(LivingEntity entity, LivingEntity damager, double threat)
	{
		this.mEntity = entity;
		this.mDamager = damager;
		this.mThreat = threat;
	}

	public LivingEntity getEntity()
	{
		return mEntity;
	}

	public LivingEntity getDamager()
	{
		return mDamager;
	}

	public double getThreat()
	{
		return mThreat;
	}

	/**
	 * Takes any value; nothing here bounds or validates it.
	 */
	public void setThreat(double threat)
	{
		this.mThreat = threat;
	}

	public boolean isCancelled()
	{
		return this.mCancelled;
	}

	public void setCancelled(boolean bln)
	{
		this.mCancelled = bln;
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
