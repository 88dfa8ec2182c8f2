/*
 * Counts full shield blocks for the guard_stance quest. On the fifth block it unlocks Guard Stance
 * and moves the quest entry to 2. onShieldBlock is the only hook, and the running count is held in
 * a field on this instance, not in the quest data.
 */
package me.Ralvimex.abilities.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.ShieldBlockEvent;
import me.Ralvimex.player.PlayerData;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

/**
 * Given while guard_stance.stage is 1: the player must block BLOCKS_NEEDED hits in full with a
 * shield. Completing it sets the stage to 2 and unlocks Guard Stance.
 */
public class GuardStanceBlockQuest extends QuestTutorial {
	private static final int BLOCKS_NEEDED = 5;
	/**
	 * This count lives only on this instance, so a new instance starts again from 0 even though
	 * the stage is still 1.
	 */
	private int mBlocks = 0;

	public GuardStanceBlockQuest(Core plugin, Player player) {
		super(plugin, player, "guard_stance", "stage", 1);
		mId = "Guard Stance Block Quest";
		mName = mId; mShortName = mId;
		mDescription = "Block " + BLOCKS_NEEDED + " attacks with a shield.";
	}

	@Override
	public boolean onShieldBlock(ShieldBlockEvent event) {
		// Partial blocks, and blocks after the stage has left 1, neither count nor complete the
		// quest.
		if (!event.successfullyBlocked() || getStage(mPlayer) != 1) return true;

		mBlocks++;
		// With 5 needed, blocks 1 to 4 report progress, and block 5 falls through to completion.
		if (mBlocks < BLOCKS_NEEDED) {
			mPlayer.sendMessage(ChatColor.YELLOW + "Attacks blocked: " + mBlocks + "/" + BLOCKS_NEEDED);
			return true;
		}

		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		Ability guardStance = mPlugin.mAbilityManager.getAbility("Guard Stance", mPlayer);
		// The ability is added only if it exists and is not yet unlocked, so it is never added
		// twice.
		if (guardStance != null && data.mAbilities.getUnlocked(guardStance) == null) {
			data.mAbilities.addUnlocked(guardStance);
		}
		advance(2, ChatColor.GREEN + "Excellent job! You have blocked " + BLOCKS_NEEDED + " attacks.",
				"You can now learn " + ChatColor.GOLD + "Guard Stance" + ChatColor.RESET + " from your Class Abilities.");
		return true;
	}
}
