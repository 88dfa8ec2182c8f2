// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.scriptedtimer.ScriptedTimer): a timer
// that resets every period; each reset counts up its reset counter. From timers/**.json {"id", "period" (ticks),
// "name"? (shown over its stands), "stands": ["world,x,y,z", ...]}.
package com.playmonumenta.scriptedquests.scriptedtimer;

import com.google.gson.JsonObject;

public class ScriptedTimer {
	public final String mId;
	public final String mName;
	public final long mPeriod;
	private int mResetCounter = 0;

	public ScriptedTimer(JsonObject json) {
		mId = json.get("id").getAsString();
		mName = json.has("name") ? json.get("name").getAsString() : mId;
		mPeriod = json.get("period").getAsLong();
		if (mPeriod <= 0) {
			throw new IllegalArgumentException("timer " + mId + ": period must be positive");
		}
	}

	public int getResetCounter() {
		return mResetCounter;
	}

	void reset() {
		mResetCounter++;
	}
}
