package me.Ralvimex.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired after a raised shield takes a hit. It was successful when the shield absorbed the whole
 * hit, and broke when the shield's block ran out.
 */
public class ShieldBlockEvent extends Event
{
	private static final HandlerList handlers = new HandlerList();

	private final LivingEntity mBlocker;
	private final LivingEntity mAttacker;
	private final boolean mSuccessful;
	private final boolean mBroke;

	public ShieldBlockEvent(LivingEntity blocker, LivingEntity attacker, boolean successful, boolean broke)
	{
		this.mBlocker = blocker;
		this.mAttacker = attacker;
		this.mSuccessful = successful;
		this.mBroke = broke;
	}

	public LivingEntity getBlocker()
	{
		return mBlocker;
	}

	public LivingEntity getAttacker()
	{
		return mAttacker;
	}

	public boolean successfullyBlocked()
	{
		return mSuccessful;
	}

	public boolean hasBroken()
	{
		return mBroke;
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
