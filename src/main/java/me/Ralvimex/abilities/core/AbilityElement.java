/*
 * Fixed set of element constants, with NEUTRAL first at ordinal zero.
 */
package me.Ralvimex.abilities.core;

public enum AbilityElement {
	NEUTRAL,
	ARCANE,
	FIRE,
	ICE,
	ELECTRIC,
	AIR,
	WATER,
	LIGHT,
	DARK
}
