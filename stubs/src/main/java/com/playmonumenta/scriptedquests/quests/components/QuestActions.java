// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.QuestActions): the
// actions of a component, run in order. Kinds: dialog {...}, command "line" (run by the console; @S is the
// player's name, @N the NPC's name), set_scores {objective: n | "+n" | "-n"} on the main scoreboard.
package com.playmonumenta.scriptedquests.quests.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionBase;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionCommand;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionDialog;
import com.playmonumenta.scriptedquests.quests.components.actions.ActionSetScores;

public class QuestActions {
	private final List<ActionBase> mActions = new ArrayList<>();

	/** An array of action objects (or one object), each holding one or more actions. */
	public QuestActions(String npcName, String displayName, EntityType entityType, JsonElement element) {
		List<JsonElement> objects = new ArrayList<>();
		if (element.isJsonArray()) {
			element.getAsJsonArray().forEach(objects::add);
		} else {
			objects.add(element);
		}
		for (JsonElement object : objects) {
			for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject().entrySet()) {
				switch (entry.getKey()) {
					case "dialog":
						mActions.add(new ActionDialog(npcName, displayName, entityType, entry.getValue()));
						break;
					case "command":
						mActions.add(new ActionCommand(entry.getValue()));
						break;
					case "set_scores":
						mActions.add(new ActionSetScores(entry.getValue()));
						break;
					default:
						throw new IllegalArgumentException("Unknown action '" + entry.getKey() + "'");
				}
			}
		}
	}

	public List<ActionBase> getActionBases() {
		return mActions;
	}

	public void doActions(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		for (ActionBase action : mActions) {
			action.doAction(plugin, player, npcEntity, prereqs);
		}
	}
}
