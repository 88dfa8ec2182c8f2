// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.actions.ActionSetScores):
// sets ("n") or changes ("+n", "-n") the player's scores on the main scoreboard, creating dummy objectives.
package com.playmonumenta.scriptedquests.quests.components.actions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

public class ActionSetScores implements ActionBase {
	private final Map<String, String> mScores = new LinkedHashMap<>();

	public ActionSetScores(JsonElement element) {
		for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
			String value = entry.getValue().getAsString().trim();
			Integer.parseInt(value.startsWith("+") ? value.substring(1) : value);
			mScores.put(entry.getKey(), value);
		}
	}

	@Override
	public void doAction(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
		for (Map.Entry<String, String> entry : mScores.entrySet()) {
			Objective objective = board.getObjective(entry.getKey());
			if (objective == null) {
				objective = board.registerNewObjective(entry.getKey(), "dummy");
			}
			Score score = objective.getScore(player.getName());
			String value = entry.getValue();
			boolean relative = value.startsWith("+") || value.startsWith("-");
			int n = Integer.parseInt(value.startsWith("+") ? value.substring(1) : value);
			score.setScore(relative && score.isScoreSet() ? score.getScore() + n : n);
		}
	}
}
