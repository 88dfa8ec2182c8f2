// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogClickableText):
// choices offered to the player as clickable chat lines.
package com.playmonumenta.scriptedquests.quests.components.actions.dialog;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

public class DialogClickableText implements DialogBase {
	private final List<DialogClickableTextEntry> mEntries = new ArrayList<>();

	public DialogClickableText(String npcName, String displayName, EntityType entityType, JsonElement element) {
		if (element.isJsonArray()) {
			for (JsonElement entry : element.getAsJsonArray()) {
				mEntries.add(new DialogClickableTextEntry(npcName, displayName, entityType, entry));
			}
		} else {
			mEntries.add(new DialogClickableTextEntry(npcName, displayName, entityType, element));
		}
	}

	public List<DialogClickableTextEntry> getEntries() {
		return mEntries;
	}

	@Override
	public void sendDialog(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		for (DialogClickableTextEntry entry : mEntries) {
			if (entry.getPrerequisites() == null || entry.getPrerequisites().prerequisiteMet(player, npcEntity)) {
				entry.sendDialog(plugin, player, npcEntity, prereqs);
			}
		}
	}
}
