// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.actions.ActionDialog):
// {"text": ..., "raw_text": ..., "scrolling_text": {...}, "clickable_text": [...]} shown in that order of keys.
package com.playmonumenta.scriptedquests.quests.components.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogBase;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogClickableText;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogScrollingText;
import com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogText;

public class ActionDialog implements ActionBase {
	private final List<DialogBase> mDialogs = new ArrayList<>();

	public ActionDialog(String npcName, String displayName, EntityType entityType, JsonElement element) {
		for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
			switch (entry.getKey()) {
				case "text":
					mDialogs.add(new DialogText(displayName, entry.getValue(), false));
					break;
				case "raw_text":
					mDialogs.add(new DialogText(displayName, entry.getValue(), true));
					break;
				case "scrolling_text":
					mDialogs.add(new DialogScrollingText(npcName, displayName, entityType, entry.getValue()));
					break;
				case "clickable_text":
					mDialogs.add(new DialogClickableText(npcName, displayName, entityType, entry.getValue()));
					break;
				default:
					// Any dialog key other than these four throws in this stub, whereas the real
					// plug-in also accepts further kinds, such as random_text and all_in_one_text.
					throw new IllegalArgumentException("Unknown dialog '" + entry.getKey() + "'");
			}
		}
	}

	public List<DialogBase> getDialog() {
		return mDialogs;
	}

	@Override
	public void doAction(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		for (DialogBase dialog : mDialogs) {
			dialog.sendDialog(plugin, player, npcEntity, prereqs);
		}
	}
}
