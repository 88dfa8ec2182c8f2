package me.Ralvimex.items.reforges;

import com.google.gson.JsonObject;

/**
 * A reforge for armour.
 */
public class ReforgeEquipment extends Reforge {

	public ReforgeEquipment(JsonObject json) {
		super(json);
	}
}
