package me.Ralvimex.items.refinements;

/**
 * An item that can be refined, or used up to refine another.
 */
public interface RPGRefineable {

	RefinementData getRefinementData();
}
