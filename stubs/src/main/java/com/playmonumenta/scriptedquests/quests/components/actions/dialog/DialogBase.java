// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogBase):
// one part of a dialog, shown to a player.
package com.playmonumenta.scriptedquests.quests.components.actions.dialog;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

public interface DialogBase {
	void sendDialog(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs);
}
