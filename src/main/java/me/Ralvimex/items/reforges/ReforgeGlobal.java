package me.Ralvimex.items.reforges;

import com.google.gson.JsonObject;

/**
 * A reforge for any reforgeable item.
 */
public class ReforgeGlobal extends Reforge {

	public ReforgeGlobal(JsonObject json) {
		super(json);
	}
}
