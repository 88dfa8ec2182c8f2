package me.Ralvimex.items.enchantments.core;

/**
 * The kinds of item an enchantment can be put on.
 */
public enum EnchantSlot {
	WEAPONS,
	SHIELDS,
	ARMOR
}
