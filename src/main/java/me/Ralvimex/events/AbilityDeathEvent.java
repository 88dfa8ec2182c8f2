package me.Ralvimex.events;

import me.Ralvimex.items.types.RPGWeapon;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when damage from the plug-in kills an entity (or downs a player into a body). The damager
 * and weapon are null for damage without a source.
 */
public class AbilityDeathEvent extends Event
{
	private static final HandlerList handlers = new HandlerList();

	private final LivingEntity mDamager;
	private final LivingEntity mDamagee;
	private final RPGWeapon mWeapon;

	public AbilityDeathEvent(LivingEntity damager, LivingEntity damagee, RPGWeapon weapon)
	{
		this.mDamager = damager;
		this.mDamagee = damagee;
		this.mWeapon = weapon;
	}

	public LivingEntity getDamager()
	{
		return mDamager;
	}

	public LivingEntity getDamagee()
	{
		return mDamagee;
	}

	public RPGWeapon getWeapon()
	{
		return mWeapon;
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
