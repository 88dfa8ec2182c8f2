/*
 * Cancellable Bukkit event describing one damaging hit between two living entities. It carries
 * separate physical and magical amounts, penetration, melee and crit flags and a threat
 * multiplier. Listeners can rewrite the damage amounts, penetration and threat multiplier or
 * cancel the hit, while the two entities, the weapon and the flags stay as constructed. Both
 * getHandlers and getHandlerList return the same static list, which Bukkit uses to register and
 * call listeners for this event type.
 */
package me.Ralvimex.events;

import me.Ralvimex.items.types.RPGWeapon;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class AbilityDamageEvent extends Event implements Cancellable
{
	private static final HandlerList handlers = new HandlerList();
	private boolean mCancelled = false;

	private final LivingEntity mDamager;
	private final LivingEntity mDamagee;

	private RPGWeapon mWeapon;
	private double mPhysicalDamage;
	private double mMagicalDamage;
	private double mPenetration;
	private boolean mMelee;
	private boolean mCrit;
	/**
	 * This field is public and also has a getter and setter, so direct writes and
	 * setThreatMultiplier change the same value.
	 */
	public double mThreatMultiplier;

	public AbilityDamageEvent(LivingEntity damager, LivingEntity damagee, RPGWeapon weapon, double physicalDamage, double magicalDamage, double penetration, boolean melee, boolean crit, double threatMult)
	{
		this.mDamager = damager;
		this.mDamagee = damagee;
		this.mWeapon = weapon;
		this.mPhysicalDamage = physicalDamage;
		this.mMagicalDamage = magicalDamage;
		this.mPenetration = penetration;
		this.mMelee = melee;
		this.mCrit = crit;
		this.mThreatMultiplier = threatMult;
	}

	public boolean isMelee()
	{
		return mMelee;
	}

	public boolean isCrit()
	{
		return mCrit;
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

	public double getPhysicalDamage()
	{
		return mPhysicalDamage;
	}

	public double getMagicalDamage()
	{
		return mMagicalDamage;
	}

	public double getPenetration()
	{
		return mPenetration;
	}

	public void setPenetration(double penetration)
	{
		this.mPenetration = penetration;
	}

	public void setPhysicalDamage(double damage)
	{
		this.mPhysicalDamage = damage;
	}

	public void setMagicalDamage(double damage)
	{
		this.mMagicalDamage = damage;
	}

	public double getThreatMultiplier()
	{
		return mThreatMultiplier;
	}

	public void setThreatMultiplier(double threat)
	{
		mThreatMultiplier = threat;
	}

	public boolean isCancelled()
	{
		return this.mCancelled;
	}

	/**
	 * Only stores the flag; nothing in this class acts on it.
	 */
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
