package me.Ralvimex.mobs.npcs;

/**
 * What an NPC offers besides dialogue: a MERCHANT opens its trade when clicked.
 */
public enum NPCType {
	MERCHANT
}
