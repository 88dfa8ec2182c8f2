package me.Ralvimex.events;

import me.Ralvimex.abilities.core.Ability;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * A bow auto-attack: the arrow already launched, the force it was drawn with, and whether it was a
 * quick shot. It has its own handler list, so listeners of AbilityCastEvent do not receive it.
 */
public class ArrowAutoAttackCastEvent extends AbilityCastEvent
{
	private static final HandlerList handlers = new HandlerList();

	private final Arrow mArrow;
	private final double mNewForce;
	private final boolean mQuickshot;

	public ArrowAutoAttackCastEvent(Player caster, Ability ability, boolean autoAttack, Arrow arrow, double newForce, boolean quickshot)
	{
		super(caster, ability, autoAttack);
		this.mArrow = arrow;
		this.mNewForce = newForce;
		this.mQuickshot = quickshot;
	}

	public Arrow getArrow()
	{
		return mArrow;
	}

	public double getNewForce()
	{
		return mNewForce;
	}

	public boolean isQuickshot()
	{
		return mQuickshot;
	}

	@Override
	public HandlerList getHandlers()
	{
		return handlers;
	}

	public static HandlerList getHandlerList()
	{
		return handlers;
	}
}
