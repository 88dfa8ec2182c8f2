package me.Ralvimex.player.quests;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A character's progress in one quest: named integer fields, whether it is completed, and whether
 * it is the quest being tracked. Saved as {"id", "completed", "tracked", "entries": {name: n}}.
 */
public class QuestData {

	public final String mId;
	public boolean mCompleted = false;
	public boolean mTracked = false;
	private final Map<String, Integer> mEntries = new LinkedHashMap<>();

	public QuestData(JsonObject json) {
		mId = json.get("id").getAsString();
		if (json.has("completed")) {
			mCompleted = json.get("completed").getAsBoolean();
		}
		if (json.has("tracked")) {
			mTracked = json.get("tracked").getAsBoolean();
		}
		if (json.has("entries")) {
			for (Map.Entry<String, JsonElement> entry : json.get("entries").getAsJsonObject().entrySet()) {
				mEntries.put(entry.getKey(), entry.getValue().getAsInt());
			}
		}
	}

	public Set<String> getEntryKeys() {
		return mEntries.keySet();
	}

	/**
	 * Null when the field has never been set.
	 */
	public Integer getEntry(String key) {
		return mEntries.get(key);
	}

	public void setEntry(String key, int value) {
		mEntries.put(key, value);
	}

	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		json.addProperty("id", mId);
		json.addProperty("completed", mCompleted);
		json.addProperty("tracked", mTracked);
		JsonObject entries = new JsonObject();
		for (Map.Entry<String, Integer> entry : mEntries.entrySet()) {
			entries.addProperty(entry.getKey(), entry.getValue());
		}
		json.add("entries", entries);
		return json;
	}
}
