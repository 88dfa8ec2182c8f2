// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.managers.QuestNpcManager): the NPCs
// of npcs/**.json {"npc": name, "display_name"?, "entity_type"? (VILLAGER), "visibility_prerequisites"?,
// "quest_components": [...]}, found by name (case and colour codes ignored) and entity type.
package com.playmonumenta.scriptedquests.managers;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestNpc;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

public class QuestNpcManager {
	private final Map<String, QuestNpc> mNpcs = new HashMap<>();

	public QuestNpcManager(Plugin plugin) {
		plugin.forEachJson("npcs", json -> {
			String name = json.get("npc").getAsString();
			String display = json.has("display_name") ? json.get("display_name").getAsString() : name;
			EntityType type = json.has("entity_type") ? EntityType.valueOf(json.get("entity_type").getAsString()) : EntityType.VILLAGER;
			QuestNpc npc = mNpcs.computeIfAbsent(key(name, type), k -> new QuestNpc());
			if (json.has("visibility_prerequisites")) {
				npc.setVisibilityPrerequisites(new QuestPrerequisites(json.get("visibility_prerequisites")));
			}
			for (JsonElement component : json.get("quest_components").getAsJsonArray()) {
				npc.getComponents().add(new QuestComponent(name, display, type, component));
			}
		});
		plugin.getLogger().info("Loaded " + mNpcs.size() + " quest NPCs");
	}

	private static String key(String name, EntityType type) {
		return type + ":" + ChatColor.stripColor(name).replace(" ", "").toLowerCase();
	}

	public QuestNpc getInteractNPC(String npcName, EntityType entityType) {
		return npcName == null ? null : mNpcs.get(key(npcName, entityType));
	}

	/** Runs each component of the NPC whose prerequisites the player meets; whether any ran. */
	public boolean interactEvent(Plugin plugin, Player player, String npcName, EntityType entityType, Entity npcEntity,
			QuestNpc npc, boolean force) {
		if (npc == null) {
			npc = getInteractNPC(npcName, entityType);
		}
		if (npc == null || (!force && npc.getVisbilityPrerequisites() != null
				&& !npc.getVisbilityPrerequisites().prerequisiteMet(player, npcEntity))) {
			return false;
		}
		boolean any = false;
		for (QuestComponent component : npc.getComponents()) {
			any |= component.doActionsIfPrereqsMet(plugin, player, npcEntity);
		}
		return any;
	}
}
