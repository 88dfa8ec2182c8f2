/*
 * Holds a fixed minimum and maximum base damage and rolls a random integer hit from it for melee
 * and spell attacks. Overloads fill in default attack speed and crit multiplier.
 */
package me.Ralvimex.player;

import java.text.DecimalFormat;
import java.util.concurrent.ThreadLocalRandom;

public class DamageRange {
	private static final ThreadLocalRandom RANDOM = ThreadLocalRandom.current();
	private static final DecimalFormat df = new DecimalFormat("#.##");
	public final double mMin;
	public final double mMax;
	
	public DamageRange(double min, double max) {
		mMin = min;
		mMax = max;
	}
	
	public int getMeleeDamage(double meleeMult, double percent, int raw, double critMult, boolean crit, double power, double atkSpd) {
		int damage = raw;
		// Power shifts both ends by a tenth of its value, e.g. power 25 on a 4-8 range gives
		// 6.5-10.5.
		double powerBonus = power / 10d;
		double min = mMin + powerBonus;
		double max = mMax + powerBonus;
		// When both shifted ends are zero or below, no roll is made and only raw is returned.
		if(min > 0 || max > 0) {
			// The upper bound is exclusive, so the roll lies in [min, max + 1), e.g. 6.5 up to but
			// not including 11.5.
			double base = RANDOM.nextDouble(min, max + 1);
			// Example: base 8, meleeMult 1, atkSpd 1, percent 0.2, a crit with critMult 2 and raw
			// 3 gives 8 * 1.2 * 2 + 3 = 22.2, rounded to 22.
			damage = (int) Math.round((base * meleeMult * atkSpd * (1 + percent) * (crit ? critMult : 1) + raw));
    	}
		return damage;
	}
	
	public int getMeleeDamage(double meleeMult, double percent, int raw, double critMult, boolean crit, double power) {
		// Uses an attack speed multiplier of 1.
		return getMeleeDamage(meleeMult, percent, raw, critMult, crit, power, 1);
	}

	public int getMeleeDamage(double meleeMult, double percent, int raw, boolean crit, double power) {
		// Uses a crit multiplier of 2.
		return getMeleeDamage(meleeMult, percent, raw, 2, crit, power);
	}
	
	public int getSpellDamage(double spellMult, double percent, int raw, boolean crit, double power) {
		int damage = raw;
		double powerBonus = power / 10d;
		double min = mMin + powerBonus;
		double max = mMax + powerBonus;
		if(min > 0 || max > 0) {
			double base = RANDOM.nextDouble(min, max + 1);
			// Same roll as melee, but with no attack speed factor and crits always doubling.
			damage = (int) Math.round((base * spellMult * (1 + percent) * (crit ? 2 : 1) + raw));
    	}
		return damage;
	}
	
	@Override
	public String toString() {
		// Formats the range as "min-max", e.g. "4-8.5".
		return df.format(mMin) + "-" + df.format(mMax);
	}
}
