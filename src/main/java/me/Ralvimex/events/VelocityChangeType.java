package me.Ralvimex.events;

/**
 * What pushed an entity, where it matters: MELEE for the knockback of a melee hit. Other pushes
 * carry no type.
 */
public enum VelocityChangeType
{
	MELEE
}
