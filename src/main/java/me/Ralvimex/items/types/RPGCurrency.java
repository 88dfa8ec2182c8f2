package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

/**
 * A coin. Picking one up or clicking it adds "worth" coins per item to the purse. Common coins
 * (the "common" key) are the ones the item manager lists as currencies.
 */
public class RPGCurrency extends RPGItem {

	public final int mWorth;
	public final boolean mCommon;

	public RPGCurrency(JsonObject json) {
		super(json);
		mWorth = json.has("worth") ? json.get("worth").getAsInt() : 1;
		mCommon = json.has("common") && json.get("common").getAsBoolean();
	}
}
