// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.zones.ZoneInfo): what a zone is as an
// area of the map: {"id", "name", "xp"?, "discovery_sounds"?, "ambience_music_pack"?, "combat_music_pack"?,
// "quest_components"?: [...]} (run when a player discovers it).
package com.playmonumenta.scriptedquests.zones;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.EntityType;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

public class ZoneInfo {
	public final String mId;
	public final String mName;
	public final int mXP;
	public final boolean mDiscoverySounds;
	public final String mAmbienceMusicPack;
	public final String mCombatMusicPack;
	public final List<QuestComponent> mComponents = new ArrayList<>();

	public ZoneInfo(JsonObject json) {
		mId = json.get("id").getAsString();
		mName = json.has("name") ? json.get("name").getAsString() : mId;
		mXP = json.has("xp") ? json.get("xp").getAsInt() : 0;
		mDiscoverySounds = !json.has("discovery_sounds") || json.get("discovery_sounds").getAsBoolean();
		mAmbienceMusicPack = json.has("ambience_music_pack") ? json.get("ambience_music_pack").getAsString() : null;
		mCombatMusicPack = json.has("combat_music_pack") ? json.get("combat_music_pack").getAsString() : null;
		if (json.has("quest_components")) {
			for (JsonElement component : json.get("quest_components").getAsJsonArray()) {
				mComponents.add(new QuestComponent("", "", EntityType.VILLAGER, component));
			}
		}
	}
}
