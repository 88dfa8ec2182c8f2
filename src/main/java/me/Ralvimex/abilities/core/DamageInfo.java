/*
 * Carries the inputs and results of one damage calculation as public fields. The constructor sets
 * the defaults, and the chainable setters fill in the weapon, the multipliers and the target.
 */
package me.Ralvimex.abilities.core;

import me.Ralvimex.items.types.RPGWeapon;

import org.bukkit.entity.LivingEntity;

public class DamageInfo {
	public RPGWeapon weapon;
	public AbilityElement element;
	public double[] multipliers;
	public LivingEntity entity;

	public double critMult;
	public double critChance;
	public boolean melee;
	public double extraStats;
	public double statBoost;
	public double penetration;
	public Ability ability;
	public double threatMultiplier;
	public double extraPower;
	public double knockbackBonus;

	//Output
	public int resultingMagicalDamage;
	public int resultingPhysicalDamage;

	public boolean crit;

	public DamageInfo() {
		weapon = null;
		element = AbilityElement.NEUTRAL;
		// Starts with two zeroed multipliers. The multipliers setter replaces the whole array, so
		// its length is whatever the caller passes.
		multipliers = new double[2];
		// The defaults are a 2% crit chance, double damage on a crit, and a threat multiplier of
		// 1.
		critChance = 0.02;
		critMult = 2.0;
		melee = false;
		extraStats = 0;
		statBoost = 0;
		penetration = 0;
		ability = null;
		threatMultiplier = 1;
		extraPower = 0;
		knockbackBonus = 0;
		resultingMagicalDamage = 0;
		resultingPhysicalDamage = 0;
		crit = false;
	}

	/**
	 * Each setter returns this, so calls can be chained, as in new
	 * DamageInfo().weapon(w).target(e).
	 */
	public DamageInfo weapon(RPGWeapon weapon) {
		this.weapon = weapon;
		return this;
	}
	public DamageInfo multipliers(double... multipliers) {
		this.multipliers = multipliers;
		return this;
	}
	public DamageInfo target(LivingEntity entity) {
		this.entity = entity;
		return this;
	}
}
