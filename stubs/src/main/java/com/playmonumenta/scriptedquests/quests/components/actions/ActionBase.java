// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.actions.ActionBase):
// one action a quest component runs for a player.
package com.playmonumenta.scriptedquests.quests.components.actions;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

public interface ActionBase {
	void doAction(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs);
}
