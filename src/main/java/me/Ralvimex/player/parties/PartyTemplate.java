/*
 * Fills a player's scoreboard sidebar with their party's members. apply clears scores 0 to 16,
 * then writes two lines per member from score 16 downward: a header with a two-letter class tag
 * and the name, then a health and mana line colored by getColor. canApply refuses the template
 * when the player has no party, and apply relies on that, since it uses the party without a null
 * check.
 */
package me.Ralvimex.player.parties;

import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.scoreboards.SidebarTemplate;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;

public class PartyTemplate extends SidebarTemplate
{
	
	public PartyTemplate()
	{
		mId = "party";
	}
	
	@Override
	public void apply(PlayerScoreboard board)
	{
		Objective obj = board.mSidebar;
		obj.setDisplayName(Utils.getColor("#fc9d03") + "" + ChatColor.BOLD + "Your Party");
		
		Player player = board.mPlayer;
		Party  party = board.mPlugin.mPartyManager.getParty(player);
		
		// Clears any entry at scores 0 through 16, so lines left by members who have since left do
		// not remain.
		for (int i = 0; i < 17; i++)
		{
			if (Utils.hasScoreTaken(obj, i))
			{
				board.mScoreboard.resetScores(Utils.getEntryFromScore(obj, i));
			}
		}
		
		int score = 16;
		
		int line = 1;
		
		// Each member takes scores score and score-1. With 8 members that gives 16 and 15 for the
		// first through 2 and 1 for the eighth.
		for (UUID uuid : party.getPlayerUUIDs())
		{
			if (score < 0)
			{
				break;
			}
			
			OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
			
			if (op.isOnline())
			{
				Player p  = op.getPlayer();
				PlayerData pd = board.mPlugin.mPlayerManager.getPlayerData(p.getUniqueId());
				String     classSpec = "[No]";
				
				if (pd.mClassData != null)
				{
					// The tag is the first two characters of the class name; a player without
					// class data shows "[No]".
					classSpec = "[" + pd.mClassData.mClass.getName().substring(0, 2) + "]";
				}
				
				Utils.replaceScore(obj,
				                   score,
				                   ChatColor.GOLD + classSpec + " " + ChatColor.YELLOW + op.getName() + ":");
				
				// While mBody is set, health is shown as 0 in dark red instead of the player's
				// current health.
				if (pd.mBody != null)
				{
					Utils.replaceScore(obj,
					                   score - 1,
					                   getUniqueLine(line) + "" + ChatColor.DARK_RED + "   0/" + pd.mMaxHealth + " \u2764  " + getColor(pd.getMana(), pd.mMaxMana, true) + Math.round(pd.getMana()) + "/" + pd.mMaxMana + " \u2b50");
				}
				else
				{
					Utils.replaceScore(obj,
					                   score - 1,
					                   getUniqueLine(line) + "" + getColor(p.getHealth(), pd.mMaxHealth, false) + "   " + Math.round(p.getHealth()) + "/" + pd.mMaxHealth + " \u2764  " + getColor(pd.getMana(), pd.mMaxMana, true) + Math.round(pd.getMana()) + "/" + pd.mMaxMana + " \u2b50");
				}
			}
			else
			{
				// An offline member shows a gray name and an "Offline..." line in place of stats.
				Utils.replaceScore(obj,
				                   score,
				                   ChatColor.DARK_GRAY + "[No] " + ChatColor.GRAY + op.getName() + ":");
				
				Utils.replaceScore(obj,
				                   score - 1,
				                   getUniqueLine(line) + "" + ChatColor.GRAY + "   Offline...");
			}
			
			line++;
			score -= 2;
		}
	}
	
	/**
	 * The color is picked by the fraction value/max. For example 30/40 = 0.75 gives GREEN (AQUA
	 * for mana), and 10/40 = 0.25 gives GOLD (BLUE for mana). A fraction above 1, below 0 or NaN,
	 * as with 0/0, gives WHITE.
	 */
	public ChatColor getColor(double value, double max, boolean mana)
	{
		double perc = value / max;
		
		if (perc <= 1 && perc >= 0.75)
		{
			return (mana ? ChatColor.AQUA : ChatColor.GREEN);
		}
		else if (perc < 0.75 && perc >= 0.5)
		{
			return (mana ? ChatColor.DARK_AQUA : ChatColor.YELLOW);
		}
		else if (perc < 0.5 && perc >= 0.25)
		{
			return (mana ? ChatColor.BLUE : ChatColor.GOLD);
		}
		else if (perc < 0.25 && perc >= 0)
		{
			return (mana ? ChatColor.DARK_BLUE : ChatColor.RED);
		}
		
		return ChatColor.WHITE;
	}
	
	// Distinct color prefix per member so the stat lines stay unique scoreboard entries
	public ChatColor getUniqueLine(int num)
	{
		// Numbers outside 1 to 8 fall back to WHITE, the same prefix as member 1.
		switch (num)
		{
			case 1:
				return ChatColor.WHITE;
			case 2:
				return ChatColor.GRAY;
			case 3:
				return ChatColor.DARK_GRAY;
			case 4:
				return ChatColor.BLACK;
			case 5:
				return ChatColor.BLUE;
			case 6:
				return ChatColor.DARK_BLUE;
			case 7:
				return ChatColor.AQUA;
			case 8:
				return ChatColor.DARK_AQUA;
		}
		
		return ChatColor.WHITE;
	}
	
	/**
	 * Null means the template may be applied; otherwise the string is the reason shown for
	 * refusing.
	 */
	@Override
	public String canApply(Core cl, Player player)
	{
		Party party = cl.mPartyManager.getParty(player);
		
		if (party == null)
		{
			return "You are not in a party!";
		}
		
		return null;
	}
	
}
