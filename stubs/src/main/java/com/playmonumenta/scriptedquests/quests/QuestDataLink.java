// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.QuestDataLink): how a quest
// is shown: {"id", "display_name", "level"?, "visible"?, "fields"?: {fieldId: {...}}}.
package com.playmonumenta.scriptedquests.quests;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.quests.components.QuestFieldLink;

public class QuestDataLink {
	public final String mId;
	public final String mDisplayName;
	public final int mLevel;
	public final boolean mVisible;
	private final Map<String, QuestFieldLink> mFields = new HashMap<>();

	public QuestDataLink(JsonObject json) {
		mId = json.get("id").getAsString();
		mDisplayName = json.has("display_name") ? json.get("display_name").getAsString() : mId;
		mLevel = json.has("level") ? json.get("level").getAsInt() : 0;
		mVisible = !json.has("visible") || json.get("visible").getAsBoolean();
		if (json.has("fields")) {
			for (Map.Entry<String, JsonElement> field : json.get("fields").getAsJsonObject().entrySet()) {
				mFields.put(field.getKey(), new QuestFieldLink(field.getValue().getAsJsonObject()));
			}
		}
	}

	/** Null for a field with no link. */
	public QuestFieldLink getFieldLink(String fieldId) {
		return mFields.get(fieldId);
	}
}
