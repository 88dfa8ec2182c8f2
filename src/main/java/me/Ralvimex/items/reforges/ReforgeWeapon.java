package me.Ralvimex.items.reforges;

import com.google.gson.JsonObject;

/**
 * A reforge for weapons.
 */
public class ReforgeWeapon extends Reforge {

	public ReforgeWeapon(JsonObject json) {
		super(json);
	}
}
