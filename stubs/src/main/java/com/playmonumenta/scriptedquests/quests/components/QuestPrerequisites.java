// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites):
// conditions on a player, all of which must hold. Kinds: check_scores {objective: n | "a..b" | {min, max}} on the
// main scoreboard (no score counts as 0), check_tags ["tag", "!tag"], and, or, not (each
// an object of further prerequisites).
package com.playmonumenta.scriptedquests.quests.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class QuestPrerequisites {
	private final List<BiPredicate<Player, Entity>> mChecks = new ArrayList<>();
	private final boolean mAny;

	public QuestPrerequisites(JsonElement element) {
		this(element, false);
	}

	private QuestPrerequisites(JsonElement element, boolean any) {
		mAny = any;
		JsonObject object = element.getAsJsonObject();
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			JsonElement value = entry.getValue();
			switch (entry.getKey()) {
				case "check_scores":
					for (Map.Entry<String, JsonElement> score : value.getAsJsonObject().entrySet()) {
						int[] range = range(score.getValue());
						String objective = score.getKey();
						mChecks.add((player, npc) -> {
							int v = score(player, objective);
							return v >= range[0] && v <= range[1];
						});
					}
					break;
				case "check_tags":
					for (JsonElement tag : value.getAsJsonArray()) {
						String t = tag.getAsString();
						boolean wanted = !t.startsWith("!");
						String name = wanted ? t : t.substring(1);
						mChecks.add((player, npc) -> player.getScoreboardTags().contains(name) == wanted);
					}
					break;
				case "and":
					mChecks.add(new QuestPrerequisites(value, false)::prerequisiteMet);
					break;
				case "or":
					mChecks.add(new QuestPrerequisites(value, true)::prerequisiteMet);
					break;
				case "not":
					QuestPrerequisites inner = new QuestPrerequisites(value, false);
					mChecks.add((player, npc) -> !inner.prerequisiteMet(player, npc));
					break;
				default:
					// Any prerequisite key other than the five handled above throws in this stub,
					// whereas the real plug-in also accepts further kinds, such as inventory item
					// and location checks.
					throw new IllegalArgumentException("Unknown prerequisite '" + entry.getKey() + "'");
			}
		}
	}

	private static int[] range(JsonElement value) {
		if (value.isJsonObject()) {
			JsonObject o = value.getAsJsonObject();
			return new int[] {o.has("min") ? o.get("min").getAsInt() : Integer.MIN_VALUE,
					o.has("max") ? o.get("max").getAsInt() : Integer.MAX_VALUE};
		}
		String s = value.getAsString();
		if (s.contains("..")) {
			String[] p = s.split("\\.\\.", -1);
			return new int[] {p[0].isEmpty() ? Integer.MIN_VALUE : Integer.parseInt(p[0].trim()),
					p[1].isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(p[1].trim())};
		}
		int v = Integer.parseInt(s.trim());
		return new int[] {v, v};
	}

	static int score(Player player, String objectiveName) {
		Objective objective = Bukkit.getScoreboardManager().getMainScoreboard().getObjective(objectiveName);
		if (objective == null || !objective.getScore(player.getName()).isScoreSet()) {
			return 0;
		}
		return objective.getScore(player.getName()).getScore();
	}

	public boolean prerequisiteMet(Player player, Entity npcEntity) {
		if (mChecks.isEmpty()) {
			return true;
		}
		for (BiPredicate<Player, Entity> check : mChecks) {
			boolean met = check.test(player, npcEntity);
			if (mAny && met) {
				return true;
			}
			if (!mAny && !met) {
				return false;
			}
		}
		return !mAny;
	}
}
