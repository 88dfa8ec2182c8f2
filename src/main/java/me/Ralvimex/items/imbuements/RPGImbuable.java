package me.Ralvimex.items.imbuements;

/**
 * Marks an item that an imbuement material can be applied to.
 */
public interface RPGImbuable {
}
