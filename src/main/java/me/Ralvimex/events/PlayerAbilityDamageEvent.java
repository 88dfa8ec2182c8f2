/*
 * Non-cancellable Bukkit event carrying the inputs of a player's ability hit on a living entity:
 * weapon, target, a multipliers array, crit multiplier and chance, melee flag, extra stats, the
 * ability and a knockback bonus. Listeners change the hit by calling the setters. The player,
 * target, weapon and ability have no setters. Both handler methods share one static handler list.
 */
package me.Ralvimex.events;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.items.types.RPGWeapon;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerAbilityDamageEvent extends Event
{
	private static final HandlerList handlers = new HandlerList();

	private final Player mPlayer;
	private LivingEntity mEntity;
	private RPGWeapon mWeapon;
	/**
	 * The array is stored and returned by reference, so a listener that edits its elements changes
	 * it for every holder, whereas setMultipliers swaps in another array.
	 */
	private double[] mMultipliers;
	private double mCritMult;
	private double mCritChance;
	private boolean mMelee;
	private double mExtraStats;
	/**
	 * Stays 0 unless the longer constructor or setKnockbackBonus supplies a value.
	 */
	private double mKnockbackBonus;
	private Ability mAbility;

	public PlayerAbilityDamageEvent(Player player, RPGWeapon weapon, LivingEntity entity, double[] multipliers, double critMult, double critChance, boolean melee, double extraStats, Ability ability)
	{
		// Shorter form for callers with no knockback bonus; it delegates with a bonus of 0.
		this(player,weapon,entity,multipliers,critMult,critChance,melee,extraStats,ability, 0);
	}

	public PlayerAbilityDamageEvent(Player player, RPGWeapon weapon, LivingEntity entity, double[] multipliers, double critMult, double critChance, boolean melee, double extraStats, Ability ability, double knockbackBonus)
	{
		this.mPlayer = player;
		this.mWeapon = weapon;
		this.mEntity = entity;
		this.mMultipliers = multipliers;
		this.mCritMult = critMult;
		this.mCritChance = critChance;
		this.mMelee = melee;
		this.mExtraStats = extraStats;
		this.mAbility = ability;
		this.mKnockbackBonus = knockbackBonus;
	}

	public Ability getAbility()
	{
		return mAbility;
	}

	public RPGWeapon getWeapon()
	{
		return mWeapon;
	}

	public Player getPlayer()
	{
		return mPlayer;
	}

	public LivingEntity getDamagee()
	{
		return mEntity;
	}

	public double[] getMultipliers()
	{
		return mMultipliers;
	}

	public void setMultipliers(double[] mMultipliers)
	{
		this.mMultipliers = mMultipliers;
	}

	public double getCritMult()
	{
		return mCritMult;
	}

	public void setCritMult(double mCritMult)
	{
		this.mCritMult = mCritMult;
	}

	public double getCritChance()
	{
		return mCritChance;
	}

	public void setCritChance(double mCritChance)
	{
		this.mCritChance = mCritChance;
	}

	public boolean isMelee()
	{
		return mMelee;
	}

	public void setMelee(boolean mMelee)
	{
		this.mMelee = mMelee;
	}

	public double getExtraStats()
	{
		return mExtraStats;
	}

	public void setExtraStats(double mExtraStats)
	{
		this.mExtraStats = mExtraStats;
	}

	public double getKnockbackBonus()
	{
		return mKnockbackBonus;
	}

	public 	void setKnockbackBonus(double knockbackBonus)
	{
		this.mKnockbackBonus = knockbackBonus;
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
