package me.Ralvimex.abilities.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.quests.QuestData;
import me.Ralvimex.player.quests.QuestTemplate;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Hidden, given ability whose progress is one entry of a quest: it is given while the entry is
 * between 1 and mLastStage, and each step moves the entry on, so progress survives a relog.
 */
public abstract class QuestTutorial extends Ability {
	private final String mQuest;
	private final String mEntry;
	private final int mLastStage;

	public QuestTutorial(Core plugin, Player player, String quest, String entry, int lastStage) {
		super(plugin, player);
		mQuest = quest;
		mEntry = entry;
		mLastStage = lastStage;
		mVisible = false;
		mGiven = true;
	}

	@Override
	public boolean meetsRequirements(Player player) {
		int stage = getStage(player);
		return stage >= 1 && stage <= mLastStage;
	}

	/** The quest entry, or 0 when the quest or entry is missing. */
	protected int getStage(Player player) {
		QuestData questData = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId()).getQuestData(mQuest);
		Integer stage = questData == null ? null : questData.getEntry(mEntry);
		return stage == null ? 0 : stage;
	}

	/** Moves the entry on to stage and tells the player what to do next. */
	protected void advance(int stage, String... messages) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		QuestData questData = data.getQuestData(mQuest);
		if (questData == null) return;
		questData.setEntry(mEntry, stage);
		mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);
		for (String message : messages) {
			FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, message);
		}
		if (data.mScoreboard.mTemplate instanceof QuestTemplate) data.mScoreboard.updateScoreboard();
		data.updateQuestVisibility();
	}
}
