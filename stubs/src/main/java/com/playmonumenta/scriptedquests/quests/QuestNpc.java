// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.quests.QuestNpc): an NPC's quest
// components (from all of its files) and who may see it.
package com.playmonumenta.scriptedquests.quests;

import java.util.ArrayList;
import java.util.List;

import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

public class QuestNpc {
	private final List<QuestComponent> mComponents = new ArrayList<>();
	private QuestPrerequisites mVisibilityPrerequisites = null;

	public List<QuestComponent> getComponents() {
		return mComponents;
	}

	/** Null when everyone may see the NPC. */
	public QuestPrerequisites getVisbilityPrerequisites() {
		return mVisibilityPrerequisites;
	}

	public void setVisibilityPrerequisites(QuestPrerequisites prerequisites) {
		mVisibilityPrerequisites = prerequisites;
	}
}
