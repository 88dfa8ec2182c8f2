package me.Ralvimex.items.refinements;

import com.google.gson.JsonObject;

import me.Ralvimex.items.types.RPGItem;

/**
 * An item that only serves to refine others. The XP it gives is its "refinement" object's
 * refinementXp, or else the formula for its level and tier.
 */
public class RPGRefineMaterial extends RPGItem implements RPGRefineable {

	private final RefinementData mRefinements;

	public RPGRefineMaterial(JsonObject json) {
		super(json);
		mRefinements = new RefinementData(json, this);
	}

	@Override
	public RefinementData getRefinementData() {
		return mRefinements;
	}
}
