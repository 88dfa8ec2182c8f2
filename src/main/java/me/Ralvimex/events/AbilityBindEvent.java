package me.Ralvimex.events;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityTrigger;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired after a palette slot is set. The ability is null when the slot was cleared; the index is
 * the palette slot, 4-7 being the shifted row of the same trigger.
 */
public class AbilityBindEvent extends Event
{
	private static final HandlerList handlers = new HandlerList();

	private final Player mCaster;
	private final Ability mAbility;
	private final AbilityTrigger mTrigger;
	private final int mIndex;

	public AbilityBindEvent(Player caster, Ability ability, AbilityTrigger trigger, int index)
	{
		this.mCaster = caster;
		this.mAbility = ability;
		this.mTrigger = trigger;
		this.mIndex = index;
	}

	public Player getCaster()
	{
		return mCaster;
	}

	public Ability getAbility()
	{
		return mAbility;
	}

	public AbilityTrigger getTrigger()
	{
		return mTrigger;
	}

	public int getIndex()
	{
		return mIndex;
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
