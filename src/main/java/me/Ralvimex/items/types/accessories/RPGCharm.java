package me.Ralvimex.items.types.accessories;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;

/**
 * A charm, worn in the charm accessory slot.
 */
public class RPGCharm extends RPGAccessory {

	public RPGCharm(ItemManager manager, JsonObject json) {
		super(manager, json);
	}
}
