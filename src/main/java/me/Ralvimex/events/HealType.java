package me.Ralvimex.events;

/**
 * Where a heal comes from: an ability or status (SPELL) or natural regeneration (REGEN).
 */
public enum HealType
{
	SPELL,
	REGEN
}
