// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.managers.QuestDataLinkManager): the
// quest data links of quest_data_links/**.json, by quest id (case ignored).
package com.playmonumenta.scriptedquests.managers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestDataLink;

public class QuestDataLinkManager {
	private final Map<String, QuestDataLink> mLinks = new HashMap<>();

	public QuestDataLinkManager(Plugin plugin) {
		plugin.forEachJson("quest_data_links", json -> {
			QuestDataLink link = new QuestDataLink(json);
			mLinks.put(link.mId.toLowerCase(Locale.ROOT), link);
		});
		plugin.getLogger().info("Loaded " + mLinks.size() + " quest data links");
	}

	/** Null when the quest has none. */
	public QuestDataLink getQuestDataLink(String questId) {
		return questId == null ? null : mLinks.get(questId.toLowerCase(Locale.ROOT));
	}
}
