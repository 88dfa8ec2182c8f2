// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogText):
// lines the NPC says: "[Name] line" ("line" alone when the NPC has no display name); raw lines are sent as they are.
package com.playmonumenta.scriptedquests.quests.components.actions.dialog;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

public class DialogText implements DialogBase {
	private final List<String> mLines = new ArrayList<>();

	public DialogText(String displayName, JsonElement element, boolean raw) {
		String prefix = raw || displayName == null || displayName.isEmpty() ? "" : ChatColor.GOLD + "[" + displayName + "] " + ChatColor.WHITE;
		for (String line : lines(element)) {
			mLines.add(prefix + ChatColor.translateAlternateColorCodes('&', line));
		}
	}

	/** A string or an array of strings. */
	static List<String> lines(JsonElement element) {
		List<String> lines = new ArrayList<>();
		if (element.isJsonArray()) {
			element.getAsJsonArray().forEach(e -> lines.add(e.getAsString()));
		} else {
			lines.add(element.getAsString());
		}
		return lines;
	}

	@Override
	public void sendDialog(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		for (String line : mLines) {
			player.sendMessage(line);
		}
	}
}
