// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.models.Model): a shape made of armour
// stands, from models/**.json {"id", "center": "world,x,y,z" (where the template stands), "parts": [...],
// "height"?, "rotation"?, "respawn_ticks"?, "marker_priority"?, "visibility_prerequisites"?,
// "quest_components"?, "instances"?: [{"location": "world,x,y,z[,yaw,pitch]", "quest_markers"?}]}.
package com.playmonumenta.scriptedquests.models;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

public class Model {
	public final String mId;
	/** Degrees added to the yaw a model is placed with. */
	public final double mRotation;
	public final double mRespawnTicks;
	public final int mMarkerPriority;
	public final QuestPrerequisites mVisibilityPrerequisites;
	private final double mHeight;
	private final List<ModelPart> mParts = new ArrayList<>();
	private final List<QuestComponent> mComponents = new ArrayList<>();

	public Model(JsonObject json) {
		mId = json.get("id").getAsString();
		mRotation = json.has("rotation") ? json.get("rotation").getAsDouble() : 0;
		mRespawnTicks = json.has("respawn_ticks") ? json.get("respawn_ticks").getAsDouble() : 0;
		mMarkerPriority = json.has("marker_priority") ? json.get("marker_priority").getAsInt() : 0;
		mVisibilityPrerequisites = json.has("visibility_prerequisites") ? new QuestPrerequisites(json.get("visibility_prerequisites")) : null;
		mHeight = json.has("height") ? json.get("height").getAsDouble() : 2.0;
		if (json.has("quest_components")) {
			for (JsonElement component : json.get("quest_components").getAsJsonArray()) {
				mComponents.add(new QuestComponent(mId, mId, EntityType.ARMOR_STAND, component));
			}
		}
		Location center = Plugin.parseLocation(json.get("center"));
		for (JsonElement part : json.get("parts").getAsJsonArray()) {
			mParts.add(new ModelPart(center, part.getAsJsonObject()));
		}
	}

	public List<ModelPart> getModelParts() {
		return mParts;
	}

	public List<QuestComponent> getComponents() {
		return mComponents;
	}

	public double getHeight() {
		return mHeight;
	}
}
