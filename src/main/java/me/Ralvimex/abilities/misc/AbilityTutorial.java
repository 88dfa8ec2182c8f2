/*
 * A hidden ability that walks a player through learning, binding and casting skills. It applies
 * once the warmup quest entry "warmed_up" is 1. onPickup sends the first instructions.
 * onAbilityLearn records one castable class skill and one castable weapon skill, and once it has
 * both it sets mBindStage and sends binding instructions. The next bind then shows the key
 * combination for that slot and sets mCastStage. The next manual cast sets the quest entry to 2,
 * which ends the tutorial. The two stage flags and the two recorded abilities are the state shared
 * across these hooks.
 */
package me.Ralvimex.abilities.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.AbilityBindEvent;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityLearnEvent;
import me.Ralvimex.player.ClassData;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.quests.QuestData;
import me.Ralvimex.player.quests.QuestTemplate;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class AbilityTutorial extends Ability {

	public Ability mClassAbility = null;
	public Ability mWeaponAbility = null;
	public boolean mBindStage = false;
	/**
	 * Both stage flags start false and are only ever set to true in this class.
	 */
	public boolean mCastStage = false;

	public AbilityTutorial(Core plugin, Player player) {
		super(plugin, player);
		mId = "Ability Tutorial";
		mName = mId; mShortName = mId;
		mVisible = false;
		mGiven = true;

		mDescription = "TUTORIAL TIME";
	}

	@Override
	public boolean meetsRequirements(Player player) {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		QuestData questData = data.getQuestData("warmup");
		// With no warmup quest data the requirement is not met. The entry must be exactly 1, so
		// values 0 and 2 both fail.
		if (questData != null)  return questData.getEntry("warmed_up") == 1;
		return false;
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		// Auto-attacks are ignored. Any other cast at entry value 1 completes the tutorial,
		// whether or not mCastStage has been reached.
		if (!event.isAutoAttack()) {
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
			QuestData questData = data.getQuestData("warmup");
			if (questData.getEntry("warmed_up") == 1) {
				questData.setEntry("warmed_up", 2); //Completed
				mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);

				PlayerScoreboard scoreboard = data.mScoreboard;
				// The scoreboard is refreshed only when it is showing a quest template.
				if (scoreboard.mTemplate != null && scoreboard.mTemplate instanceof QuestTemplate)
					scoreboard.updateScoreboard();
				data.updateQuestVisibility();
				FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, ChatColor.GREEN + "Excellent job! You should now know how to cast skills.");
				FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "This concludes the Skill Tutorial. Good luck!");
			}
		}

		return true;
	}

	@Override
	public void onPickup() {
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		ClassData classData = data.mClassData;

		mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1f, 1.5f);
		mPlayer.sendTitle(ChatColor.GREEN + "-=[" + ChatColor.AQUA + "Learning Skills" + ChatColor.GREEN + "]=-",
                ChatColor.YELLOW + "Open your Character Menu (Nether Star, 9th Slot)", 10, 100, 10);

		FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "Open the " + ChatColor.AQUA + "Character Menu (Nether Star) " + ChatColor.WHITE +
                "and click on " + Utils.getColor("#00a2ff") + "'Class & Weapon Abilities.'");
		// The message includes the player's current class name, read from mClassData.
		FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, ChatColor.RESET + "Once you do, learn a Castable " + Utils.getColor("#00a2ff") + "Class Skill [" +
				classData.mClass.getName() + "] " + ChatColor.RESET + "and a " + ChatColor.of("#78ff47") + "Weapon Skill" + ChatColor.RESET + " of your choice.");
	}

	@Override
	public boolean onAbilityBind(AbilityBindEvent event) {
		// Acts only on the first bind after both skills are learned, because setting mCastStage
		// below shuts this branch.
		if (mBindStage && !mCastStage) {
			mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);
			FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, ChatColor.GREEN + "Excellent job! Now for the final lesson.");
			// Builds the key combination for the bound slot. Slot 5 with RIGHT_CLICK gives "F
			// [Swap Key] + Shift + Right Click", while slot 0 with LEFT_CLICK gives "F [Swap Key]
			// + Left Click".
			String castKey = "F [Swap Key] + ";
			if (event.getIndex() >= 4) castKey += "Shift + ";
			castKey += event.getTrigger().getInputName();

			mPlayer.sendTitle(ChatColor.GREEN + "-=[" + ChatColor.LIGHT_PURPLE + "Casting Skills" + ChatColor.GREEN + "]=-",
					ChatColor.YELLOW + "Cast your skill using " + ChatColor.of("#78ff47") + castKey, 10, 100, 10);
			// mWeaponAbility is never null here, because mBindStage is only set after both
			// recorded abilities are non-null.
			FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "Using a " + mWeaponAbility.mWeapon.getName() + ", cast your ability using the following keyboard combination:");
			mPlayer.sendMessage("    " + ChatColor.of("#78ff47") + ChatColor.BOLD + castKey);

			mCastStage = true;
		} return true;
	}

	@Override
	public boolean onAbilityLearn(AbilityLearnEvent event) {
		Ability ability = event.getAbility();

		// Once the bind stage has started, later learns are let through without being tracked.
		if (mBindStage) return true;

		if (ability.mCastable) {
			// An ability that has both a class and a weapon counts as the class skill. Learning a
			// second skill of the same kind replaces the one recorded earlier.
			if (ability.mClass != null) mClassAbility = ability;
			else if (ability.mWeapon != null) mWeaponAbility = ability;

			if (mWeaponAbility != null && mClassAbility != null) {
				mBindStage = true;

				// The menu is closed and the binding instructions are sent one tick later, after
				// the learn event has finished.
				new BukkitRunnable() {
					@Override
					public void run() {
						mPlayer.closeInventory();
						mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.25f);
						mPlayer.sendTitle(ChatColor.GREEN + "-=[" + ChatColor.YELLOW + "Binding Skills" + ChatColor.GREEN + "]=-",
								ChatColor.YELLOW + "Open your Character Menu (Nether Star, 9th Slot)", 10, 100, 10);

						FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, ChatColor.GREEN + "Excellent job! Now to learn how to bind skills.");
						FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "Open the " + ChatColor.AQUA + "Character Menu " + ChatColor.WHITE +
								"and click on " + Utils.getColor("#00a2ff") + "'Class & Weapon Abilities.'");
						FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "Once you do, open the " +
						ChatColor.of("#78ff47") + mWeaponAbility.mWeapon.getName() + " Skills Menu. " + ChatColor.RESET +
						"At the top, choose a slot to bind an ability in.");
						FormattedMessage.sendMessage(mPlayer, MessageFormat.TUTORIAL, "It is recommend to use the Left Click Bind first.");
					}
				}.runTaskLater(mPlugin, 1L);
			}
		} else {
			// Learning a non-castable skill during the tutorial is blocked by cancelling the
			// event, and the player is told why.
			event.setCancelled(true);
			mPlayer.sendMessage(ChatColor.RED + "That is not a castable skill! For the sake of this tutorial you must learn a castable skill.");
			mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 0f);
		}

		return true;
	}
}
