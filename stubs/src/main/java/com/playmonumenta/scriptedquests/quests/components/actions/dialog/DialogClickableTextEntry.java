// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.components.actions.dialog.DialogClickableTextEntry):
// {"player_text": "...", "actions": [...], "prerequisites": {...}, "click_type": n}. Shown as "[id] text"; clicking
// runs "/questtrigger id", which runs the actions if the choice was offered to that player (offers end then).
package com.playmonumenta.scriptedquests.quests.components.actions.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestActions;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

public class DialogClickableTextEntry implements DialogBase {
	private static final List<DialogClickableTextEntry> ALL = new ArrayList<>();
	private static final Map<UUID, Map<Integer, Entity>> OFFERED = new HashMap<>();

	public int mClickType;
	private final int mId;
	private final String mPlayerText;
	private final QuestPrerequisites mPrerequisites;
	private final QuestActions mActions;

	public DialogClickableTextEntry(String npcName, String displayName, EntityType entityType, JsonElement element) {
		JsonObject object = element.getAsJsonObject();
		mPlayerText = object.get("player_text").getAsString();
		mActions = new QuestActions(npcName, displayName, entityType, object.get("actions"));
		mPrerequisites = object.has("prerequisites") ? new QuestPrerequisites(object.get("prerequisites")) : null;
		mClickType = object.has("click_type") ? object.get("click_type").getAsInt() : 0;
		synchronized (ALL) {
			mId = ALL.size();
			ALL.add(this);
		}
	}

	public QuestPrerequisites getPrerequisites() {
		return mPrerequisites;
	}

	@Override
	public void sendDialog(Plugin plugin, Player player, Entity npcEntity, QuestPrerequisites prereqs) {
		OFFERED.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>()).put(mId, npcEntity);
		TextComponent line = new TextComponent("[" + mId + "] " + mPlayerText);
		line.setColor(ChatColor.LIGHT_PURPLE);
		line.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/questtrigger " + mId));
		line.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("Click to choose")));
		player.spigot().sendMessage(line);
	}

	/** The player chose option id (the /questtrigger command). */
	public static void trigger(Plugin plugin, Player player, int id) {
		Map<Integer, Entity> offered = OFFERED.get(player.getUniqueId());
		if (offered == null || !offered.containsKey(id)) {
			return;
		}
		Entity npcEntity = offered.get(id);
		OFFERED.remove(player.getUniqueId());
		DialogClickableTextEntry entry = ALL.get(id);
		entry.mActions.doActions(plugin, player, npcEntity, entry.mPrerequisites);
	}
}
