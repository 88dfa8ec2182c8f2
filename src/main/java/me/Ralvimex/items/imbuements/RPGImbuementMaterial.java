package me.Ralvimex.items.imbuements;

import com.google.gson.JsonObject;

import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.types.RPGStatItem;

/**
 * A material whose "stats" are added to the item it is imbued into.
 */
public class RPGImbuementMaterial extends RPGStatItem {

	public RPGImbuementMaterial(ItemManager manager, JsonObject json) {
		super(manager, json);
	}
}
