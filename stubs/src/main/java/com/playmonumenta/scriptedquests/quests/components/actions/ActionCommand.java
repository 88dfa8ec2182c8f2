// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.actions.ActionCommand):
// a command line the console runs; @S becomes the player's name, @N the NPC entity's name.
package com.playmonumenta.scriptedquests.quests.components.actions;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

public class ActionCommand implements ActionBase {
	private final String mCommand;

	public ActionCommand(JsonElement element) {
		String command = element.getAsString();
		mCommand = command.startsWith("/") ? command.substring(1) : command;
	}

	@Override
	public void doAction(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		String line = mCommand.replace("@S", player.getName())
				.replace("@N", npcEntity == null ? "" : npcEntity.getName());
		Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
	}
}
