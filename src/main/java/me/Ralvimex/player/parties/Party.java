/*
 * Keeps a party's members as UUIDs in join order, along with the leader as a live Player, and
 * tells every online member about joins, leaves, kicks and promotions. Adding or removing a member
 * also puts that player's scoreboard sidebar on, or takes it off, the party template, and
 * updateBoards redraws each online member still showing it. When the leader leaves, removePlayer
 * either hands leadership on through transferLeadership or drops the party from the manager's list
 * and clears the remaining members' party sidebars. Name lookups go through Bukkit offline-player
 * records, so a member is found whether or not they are online.
 */
package me.Ralvimex.player.parties;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class Party
{
	/**
	 * Member UUIDs in join order, with the leader first from the constructor; addPlayer does not
	 * check for an existing entry, so adding the same player twice stores the UUID twice.
	 */
	private List<UUID> mPlayers;
	/**
	 * The leader is held as a Player object, so removePlayer and PartyManager compare leaders by
	 * getUniqueId() rather than by reference.
	 */
	private Player	   mLeader;
	
	public Party(Player leader)
	{
		mPlayers = new ArrayList<>();
		mPlayers.add(leader.getUniqueId());
		
		mLeader = leader;
	}
	
	public void addPlayer(Core plugin, Player player)
	{
		// The UUID is added before the broadcast loop, so the joining player receives the join
		// message too.
		mPlayers.add(player.getUniqueId());
		
		for (UUID id : mPlayers)
		{
			Player p = Bukkit.getPlayer(id);
			
			if (p != null)
				FormattedMessage.sendMessage(p, MessageFormat.PARTY, player.getName() + ChatColor.YELLOW + " has joined the party!");
		}
		
		PlayerData	     pd = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		PlayerScoreboard ps = pd.mScoreboard;
		
		// The party template is only set when the player has no sidebar template; a player showing
		// another template keeps it, and updateScoreboard still runs.
		if (ps.mTemplate == null)
		{
			ps.mTemplate = new PartyTemplate();
		}
		
		ps.updateScoreboard();
	}
	
	public Player getLeader()
	{
		return mLeader;
	}
	
	public List<UUID> getPlayerUUIDs()
	{
		return mPlayers;
	}
	
	public List<OfflinePlayer> getOfflinePlayers()
	{
		List<OfflinePlayer> players = new ArrayList<>();
		
		for (UUID id : mPlayers)
		{
			players.add(Bukkit.getOfflinePlayer(id));
		}
		
		return players;
	}
	
	public boolean isInParty(String name)
	{
		for (OfflinePlayer op : getOfflinePlayers())
		{
			// The match ignores case, so "steve" finds a member whose recorded name is "Steve".
			if (op.getName().equalsIgnoreCase(name.toLowerCase()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the first member whose name matches ignoring case, or null when none does;
	 * removePlayer relies on the null to do nothing.
	 */
	public OfflinePlayer getOfflinePlayer(String name)
	{
		for (OfflinePlayer op : getOfflinePlayers())
		{
			if (op.getName().equalsIgnoreCase(name.toLowerCase()))
			{
				return op;
			}
		}
		
		return null;
	}
	
	public void removePlayer(Core plugin, String name, boolean kicked)
	{
		OfflinePlayer op = getOfflinePlayer(name);
		
		if (op != null)
		{
			// The broadcast runs before the UUID is removed, so the leaving or kicked player also
			// sees the message if online.
			for (UUID id : mPlayers)
			{
				Player p = Bukkit.getPlayer(id);
				
				if (p != null)
				{
					if (!kicked)
					{
						FormattedMessage.sendMessage(p, MessageFormat.PARTY, op.getName() + ChatColor.RED + " has left the party!");
					}
					else
					{
						FormattedMessage.sendMessage(p, MessageFormat.PARTY, op.getName() + ChatColor.RED + " has been kicked from the party!");
					}
				}
			}
			
			mPlayers.remove(op.getUniqueId());
			
			if (op.isOnline())
			{
				Player player = op.getPlayer();
				PlayerData	     pd = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
				PlayerScoreboard ps = pd.mScoreboard;
				
				// Only a party sidebar is cleared; a player showing a different template keeps it
				// unchanged.
				if (ps.mTemplate != null && (ps.mTemplate instanceof PartyTemplate))
				{
					ps.mTemplate = null;
					ps.updateScoreboard();
				}
			}
			
			// Redraws the remaining members' party sidebars, because PartyTemplate lists every
			// UUID still in mPlayers.
			updateBoards(plugin);
			
			if (mLeader.getUniqueId().equals(op.getUniqueId()))
			{
				boolean transfer = false;
				
				// Leadership passes on only when at least two members remain and one of them is
				// online. Otherwise the party is dropped from the manager's list and the members
				// left lose the party sidebar.
				if (mPlayers.size() > 1)
				{
					// Leadership goes to the first member who is online
					for (UUID id : mPlayers)
					{
						Player p = Bukkit.getPlayer(id);
						
						if (p != null)
						{
							// transferLeadership accepts any current member, so the first online
							// member in join order becomes leader and the loop stops.
							if (transferLeadership(p))
							{
								transfer = true;
								
								break;
							}
						}
					}
				}
				
				if (!transfer)
				{
					// Party does not override equals, so this removes this exact object from the
					// manager's list.
					plugin.mPartyManager.getParties().remove(this);
					
					for (UUID id : mPlayers)
					{
						// Offline members are skipped, so getPlayerData is only asked for players
						// who are online.
						PlayerScoreboard board = Bukkit.getPlayer(id) == null ? null : plugin.mPlayerManager.getPlayerData(id).mScoreboard;
						
						if (board != null && board.mTemplate instanceof PartyTemplate)
						{
							board.mTemplate = null;
							board.updateScoreboard();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns false without changes when the player is not a member. The announcement is sent
	 * while mLeader still holds the old leader, so it names the outgoing leader as the one who
	 * promoted.
	 */
	public boolean transferLeadership(Player player)
	{
		if (mPlayers.contains(player.getUniqueId()))
		{
			sendMessage(ChatColor.WHITE + mLeader.getName() + ChatColor.YELLOW + " has promoted " + ChatColor.WHITE + player.getName() + ChatColor.YELLOW + " to Party Leader!", null);
			
			mLeader = player;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * With from null the text goes out as a formatted party message. Otherwise it becomes a chat
	 * line tagged with the sender, for example "[Steve] hello". Offline members are skipped.
	 */
	public void sendMessage(String msg, Player from)
	{
		for (UUID id : mPlayers)
		{
			Player p = Bukkit.getPlayer(id);
			
			if (p == null)
			{
				continue;
			}
			
			if (from == null)
			{
				FormattedMessage.sendMessage(p, MessageFormat.PARTY, msg);
			}
			else
			{
				p.sendMessage(ChatColor.DARK_GREEN + "[" + from.getName() + ChatColor.DARK_GREEN + "] " + ChatColor.GREEN + msg);
			}
		}
	}
	
	/**
	 * Redraws only the online members whose sidebar currently uses the party template.
	 */
	public void updateBoards(Core plugin)
	{
		for (UUID id : mPlayers)
		{
			Player p = Bukkit.getPlayer(id);
			
			if (p != null)
			{
				PlayerData	     pd = plugin.mPlayerManager.getPlayerData(p.getUniqueId());
				PlayerScoreboard ps = pd.mScoreboard;
				
				if (ps.mTemplate != null && (ps.mTemplate instanceof PartyTemplate))
				{
					ps.updateScoreboard();
				}
			}
		}
	}
}
