// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogScrollingText):
// {"text": [lines], "click_type": n, "actions": [...]}: the NPC's lines, then its actions. The click type marks
// what it offers (1 a quest to accept, 2 a quest to turn in).
package com.playmonumenta.scriptedquests.quests.components.actions.dialog;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestActions;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

public class DialogScrollingText implements DialogBase {
	public int mClickType;
	private final DialogText mText;
	private final QuestActions mActions;

	public DialogScrollingText(String npcName, String displayName, EntityType entityType, JsonElement element) {
		JsonObject object = element.isJsonObject() ? element.getAsJsonObject() : null;
		mText = new DialogText(displayName, object == null ? element : object.get("text"), false);
		mClickType = object != null && object.has("click_type") ? object.get("click_type").getAsInt() : 0;
		mActions = object != null && object.has("actions") ? new QuestActions(npcName, displayName, entityType, object.get("actions")) : null;
	}

	@Override
	public void sendDialog(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		mText.sendDialog(plugin, player, npcEntity, prereqs);
		if (mActions != null) {
			mActions.doActions(plugin, player, npcEntity, prereqs);
		}
	}
}
