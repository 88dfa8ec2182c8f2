package me.Ralvimex.items.reforges;

import com.google.gson.JsonObject;

/**
 * A reforge definition. "base" marks the reforges an item can roll on its own.
 */
public abstract class Reforge {

	public final String mId;
	public final boolean mBase;

	public Reforge(JsonObject json) {
		mId = json.get("id").getAsString();
		mBase = json.has("base") && json.get("base").getAsBoolean();
	}
}
