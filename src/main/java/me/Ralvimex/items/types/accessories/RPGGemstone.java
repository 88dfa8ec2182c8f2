package me.Ralvimex.items.types.accessories;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;

/**
 * A gem, worn in the gem accessory slot.
 */
public class RPGGemstone extends RPGAccessory {

	public RPGGemstone(ItemManager manager, JsonObject json) {
		super(manager, json);
	}
}
