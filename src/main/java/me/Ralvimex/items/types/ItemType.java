package me.Ralvimex.items.types;

/**
 * The kind of an RPG item, set by the item class that reads the definition.
 */
public enum ItemType {
	ITEM,
	WEAPON,
	EQUIPMENT,
	SHIELD,
	CONSUMABLE,
	BOOK,
	SKILLBOOK
}
