package me.Ralvimex.items.types.accessories;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;

/**
 * A ring, worn in the ring accessory slot.
 */
public class RPGRing extends RPGAccessory {

	public RPGRing(ItemManager manager, JsonObject json) {
		super(manager, json);
	}
}
