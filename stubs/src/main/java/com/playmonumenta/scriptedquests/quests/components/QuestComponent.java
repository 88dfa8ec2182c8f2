// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.QuestComponent):
// {"prerequisites": {...}, "actions": [...]}; the actions run when the prerequisites hold (none: always).
package com.playmonumenta.scriptedquests.quests.components;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;

public class QuestComponent {
	private final QuestPrerequisites mPrerequisites;
	private final QuestActions mActions;

	public QuestComponent(String npcName, String displayName, EntityType entityType, JsonElement element) {
		JsonObject object = element.getAsJsonObject();
		mPrerequisites = new QuestPrerequisites(object.has("prerequisites") ? object.get("prerequisites") : new JsonObject());
		if (!object.has("actions")) {
			throw new IllegalArgumentException("quest component has no 'actions'");
		}
		mActions = new QuestActions(npcName, displayName, entityType, object.get("actions"));
	}

	public QuestPrerequisites getPrerequisites() {
		return mPrerequisites;
	}

	public QuestActions getQuestActions() {
		return mActions;
	}

	/** Runs the actions if the prerequisites hold; whether they did. */
	public boolean doActionsIfPrereqsMet(Plugin plugin, Player player, Entity npcEntity) {
		if (!mPrerequisites.prerequisiteMet(player, npcEntity)) {
			return false;
		}
		mActions.doActions(plugin, player, npcEntity, mPrerequisites);
		return true;
	}
}
