package me.Ralvimex.items.types.accessories;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;

/**
 * A trinket, worn in the trinket accessory slot.
 */
public class RPGTrinket extends RPGAccessory {

	public RPGTrinket(ItemManager manager, JsonObject json) {
		super(manager, json);
	}
}
