/*
 * Walks a player through learning, binding and casting a skill, keeping the stage in the
 * skill_tutorial quest. Each event hook first reads the stored stage and advances only when the
 * matching action happens at that stage. This lets events that arrive out of order, or after
 * completion, fall through harmlessly. onPickup repeats the instruction for the stage reached.
 */
package me.Ralvimex.abilities.misc;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityBindEvent;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityLearnEvent;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

/**
 * The skill tutorial kept in the quest entry skill_tutorial.stage: 1 learn a castable skill, 2 bind
 * it, 3 cast it, 4 done. Unlike Ability Tutorial, a relog resumes at the stage reached.
 */
public class AbilityTutorialNew extends QuestTutorial {

	public AbilityTutorialNew(Core plugin, Player player) {
		// A last stage of 3 keeps the tutorial given for stages 1 to 3; once a cast sets stage 4,
		// meetsRequirements is false.
		super(plugin, player, "skill_tutorial", "stage", 3);
		mId = "Ability Tutorial New";
		mName = mId; mShortName = mId;
		mDescription = "TUTORIAL TIME";
	}

	@Override
	public void onPickup() {
		String[] steps = {
				"Open the " + ChatColor.AQUA + "Character Menu (Nether Star)" + ChatColor.RESET + ", click on 'Class & Weapon Abilities' and learn a castable skill.",
				"Open a weapon's Skills Menu in the Character Menu and bind your skill to a slot at the top.",
				"Hold that weapon and cast your skill: F [Swap Key], then the key of its slot."};
		// Stage n shows steps[n - 1]. Stage 0 (no quest data) and stage 4 (finished) fall outside
		// 1..3, so nothing is sent.
		int stage = getStage(mPlayer);
		if (stage >= 1 && stage <= steps.length) {
			FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, steps[stage - 1]);
		}
	}

	@Override
	public boolean onAbilityLearn(AbilityLearnEvent event) {
		// Only castable skills move the stage on, because the later lessons need something that
		// can be bound and cast.
		if (getStage(mPlayer) == 1 && event.getAbility().mCastable) {
			advance(2, ChatColor.GREEN + "Excellent job! Now to learn how to bind skills.",
					"Open the Skills Menu of a weapon in the Character Menu and choose a slot at the top to bind " + event.getAbility().mName + " in.");
		}
		return true;
	}

	@Override
	public boolean onAbilityBind(AbilityBindEvent event) {
		// A bind with a null ability does not count. For example, binding to index 5 gives "F
		// [Swap Key] + Shift + " followed by the trigger's input name.
		if (getStage(mPlayer) == 2 && event.getAbility() != null) {
			// Slots 4-7 are the shifted row of the same trigger.
			String castKey = "F [Swap Key] + " + (event.getIndex() >= 4 ? "Shift + " : "") + event.getTrigger().getInputName();
			advance(3, ChatColor.GREEN + "Excellent job! Now for the final lesson.",
					"Cast " + event.getAbility().mName + " using " + ChatColor.of("#78ff47") + castKey);
		}
		return true;
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// Auto-attacks are excluded so that swinging the bound weapon does not finish the last
		// lesson.
		if (!event.isAutoAttack() && getStage(mPlayer) == 3) {
			advance(4, ChatColor.GREEN + "Excellent job! You should now know how to cast skills.",
					"This concludes the Skill Tutorial. Good luck!");
		}
		return true;
	}
}
