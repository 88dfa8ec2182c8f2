/*
 * Fills a player's sidebar with ability cooldowns, writing from score 16 downward into the
 * objective that PlayerScoreboard registered. It clears the old scores, then writes the main
 * weapon type and one line per filled palette slot. After a blank separator it lists other
 * abilities with a cooldown. A shared set of ability ids keeps any ability from appearing twice.
 */
package me.Ralvimex.player.scoreboards;

import java.util.HashSet;
import java.util.Set;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityTrigger;
import me.Ralvimex.abilities.core.CooldownManager;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;

public class CooldownTemplate extends SidebarTemplate {

	public CooldownTemplate() {
		this.mId = "cooldowns";
	}
	
	@Override
	public void apply(PlayerScoreboard manager) {
		Objective o = manager.mSidebar;
		o.setDisplayName(Utils.getColor("#ff8d36") + ChatColor.BOLD + "Ability Cooldowns");
		Player player = manager.mPlayer;
		
		//Clear old scores
		for (int i = 0; i < 17; i++) {
			// Scores 0 through 16 are cleared so lines from a longer earlier render, or from
			// another template, do not linger.
			if (Utils.hasScoreTaken(o, i))
				manager.mScoreboard.resetScores(Utils.getEntryFromScore(o, i));
		}
		
		int added = 16;
		CooldownManager cooldown = manager.mPlugin.mCooldowns;
		PlayerData data = manager.mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		RPGWeapon weapon = data.getMainWeapon();
		if (weapon != null) {
			String entry = ChatColor.DARK_AQUA + "Weapon Type: " + ChatColor.YELLOW + weapon.mWeapon.getName();
			Utils.replaceScore(o, added--, entry);
		}
		
		Set<String> addedAbilities = new HashSet<String>();
		if (data.mPalette != null) {
			for (int i = 0; i < 8; i++) {
				Ability ability = data.mPalette.mAbilities[i];
				if (ability != null) {
					// Slots 4 to 7 reuse the triggers of slots 0 to 3 with a sneak prefix, so slot
					// 6 maps to trigger 2 and shows "Sneak + " before that trigger's input name.
					int cur = i > 3 ? i - 4 : i;
					AbilityTrigger trigger = AbilityTrigger.getAbilityTrigger(cur);
					int cd = cooldown.getCooldown(player, ability.mId);
					String name = i > 3 ? "Sneak + " + trigger.getInputName() : trigger.getInputName();
					if (ability.mMaxCharges > 1) {
						name += ", " + ability.mCharges;
					}
					
					//Build the display line
					String current = ChatColor.GOLD + "[" + name + "] " + ChatColor.YELLOW + ability.mName + ": " + ChatColor.GOLD + cd / 20 + "s";
					// Whole seconds come from integer division by 20, so a cooldown of 45 reads
					// 2s. At zero or below, the line turns green with a check mark instead.
					if (cd <= 0) current = ChatColor.GOLD + "[" + name + "] " + ChatColor.GREEN + ability.mName + ": " + ChatColor.GREEN + "\u2714";
					
					//Shorten the ability name until the line is under 40 characters
					int index = 0;
					// The length counts the colour codes too. Each pass drops one more trailing
					// character of the name, appends an ellipsis and rebuilds the line, until the
					// line is shorter than 40.
					while (current.length() >= 40) {
						index++;
						String xName = ability.mName.substring(0, ability.mName.length() - index) + "...";
						current = ChatColor.GOLD + "[" + name + "] " + ChatColor.YELLOW + xName + ": " + ChatColor.GOLD + cd / 20 + "s";
						if (cd <= 0) current = ChatColor.GOLD + "[" + name + "] " + ChatColor.GREEN + xName + ": " + ChatColor.GREEN + "\u2714";
					}
					
					Utils.replaceScore(o, added--, current);
					// Recorded so the second loop skips abilities already listed from the palette.
					addedAbilities.add(ability.mId);
				}
			}
		}
		
		boolean hasBreak = false;
		for (Ability ability : data.mAbilities.getAbilities()) {
			// Stops once score 1 has been used, so nothing is written at score 0 or below.
			if (added < 1) break;
			// add returns false for an id already in the set, which is how palette abilities and
			// repeats are skipped.
			boolean did = addedAbilities.add(ability.mId);
			if (did && ability.mCooldown > 0) {
				if (!hasBreak) {
					// A blank entry separates the palette block from the rest. It is written once,
					// just before the first extra ability.
					Utils.replaceScore(o, added--, ChatColor.BLACK + "");
					hasBreak = true;
				}
				int cd = cooldown.getCooldown(player, ability.mId);
				// These abilities have no trigger, so the brackets show Active or Passive from the
				// castable flag.
				String name = ability.mCastable ? "Active" : "Passive";
				if (ability.mMaxCharges > 1) {
					name += ", " + ability.mCharges;
				}
				
				//Build the display line
				String current = ChatColor.GOLD + "[" + name + "] " + ChatColor.YELLOW + ability.mName + ": " + ChatColor.GOLD + cd / 20 + "s";
				if (cd <= 0) current = ChatColor.GOLD + "[" + name + "] " + ChatColor.GREEN + ability.mName + ": " + ChatColor.GREEN + "\u2714";
				
				//Shorten the ability name until the line is under 40 characters
				int index = 0;
				while (current.length() >= 40) {
					index++;
					String xName = ability.mName.substring(0, ability.mName.length() - index) + "...";
					current = ChatColor.GOLD + "[" + name + "] " + ChatColor.YELLOW + xName + ": " + ChatColor.GOLD + cd / 20 + "s";
					if (cd <= 0) current = ChatColor.GOLD + "[" + name + "] " + ChatColor.GREEN + xName + ": " + ChatColor.GREEN + "\u2714";
				}
				
				Utils.replaceScore(o, added--, current);
			}
		}
	}
}
