// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.QuestFieldLink):
// how one field of a quest's data is shown: {"display", "display_number"?, "addon"?, "max"? (-1: none),
// "visible"?, "prerequisites"?}.
package com.playmonumenta.scriptedquests.quests.components;

import com.google.gson.JsonObject;

public class QuestFieldLink {
	public final String mDisplay;
	public final boolean mDisplayNumber;
	public final String mAddon;
	public final int mMax;
	public final boolean mVisible;
	private final QuestPrerequisites mPrerequisites;

	public QuestFieldLink(JsonObject json) {
		mDisplay = json.get("display").getAsString();
		mDisplayNumber = json.has("display_number") && json.get("display_number").getAsBoolean();
		mAddon = json.has("addon") ? json.get("addon").getAsString() : "";
		mMax = json.has("max") ? json.get("max").getAsInt() : -1;
		mVisible = !json.has("visible") || json.get("visible").getAsBoolean();
		mPrerequisites = new QuestPrerequisites(json.has("prerequisites") ? json.get("prerequisites") : new JsonObject());
	}

	public QuestPrerequisites getPrerequisites() {
		return mPrerequisites;
	}
}
