// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.scriptedtimer.PlayerTimerData): the
// reset counter of a timer a player last used, saved with the player: {"id", "reset_counter"}.
package com.playmonumenta.scriptedquests.scriptedtimer;

import com.google.gson.JsonObject;

public class PlayerTimerData {
	public final String mId;
	public int mResetCounter;

	public PlayerTimerData(JsonObject json) {
		mId = json.get("id").getAsString();
		mResetCounter = json.has("reset_counter") ? json.get("reset_counter").getAsInt() : 0;
	}

	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		json.addProperty("id", mId);
		json.addProperty("reset_counter", mResetCounter);
		return json;
	}
}
