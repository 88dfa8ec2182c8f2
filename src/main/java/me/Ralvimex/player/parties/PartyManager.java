/*
 * Holds every party and pending invitation for the plugin and finds a player's party by UUID.
 * sendInvitation applies the size and leader rules when the sender already has a party, announces
 * the invite, records a PartyInvitation, and sends the receiver clickable lines that run "/party
 * accept" or "/party deny" with the sender's name. Both lists are returned directly, so callers
 * such as Party.removePlayer change them in place.
 */
package me.Ralvimex.player.parties;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class PartyManager
{
	private List<Party>		   mParties;
	private List<PartyInvitation> mInvitations;
	private Core				  mPlugin;
	
	public PartyManager(Core plugin)
	{
		mParties = new ArrayList<>();
		mInvitations = new ArrayList<>();
		
		mPlugin = plugin;
	}
	
	public List<Party> getParties()
	{
		return mParties;
	}
	
	public List<PartyInvitation> getInvitations()
	{
		return mInvitations;
	}
	
	/**
	 * Scans each party's UUID list in turn and returns the first party that contains the player,
	 * or null when the player is in none.
	 */
	public Party getParty(Player player)
	{
		for (Party party : mParties)
		{
			for (UUID uuid : party.getPlayerUUIDs())
			{
				if (uuid.equals(player.getUniqueId()))
				{
					return party;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * An invite matches only when both the recipient and the inviter UUIDs agree; the first match
	 * in list order is returned, or null.
	 */
	public PartyInvitation getInvite(Player sender, Player reciever)
	{
		for (PartyInvitation invite : mInvitations)
		{
			if (invite.mRecipient.getUniqueId().equals(reciever.getUniqueId()) && invite.mInviter.getUniqueId().equals(sender.getUniqueId()))
			{
				return invite;
			}
		}
		
		return null;
	}
	
	public void sendInvitation(Player sender, Player receiver)
	{
		Party party = getParty(sender);
		
		// A sender without a party can still invite, and no party is created here.
		if (party != null)
		{
			// The count includes the leader and ignores pending invitations, so a party of 8 is
			// refused while a party of 7 may still send several invites.
			if (party.getPlayerUUIDs().size() >= 8)
			{
				sender.sendMessage(ChatColor.RED + "Your party is full! You can only have 8 players maximum in a party!");
				
				return;
			}
			
			if (!party.getLeader().getUniqueId().equals(sender.getUniqueId()))
			{
				sender.sendMessage(ChatColor.RED + "You are not the party leader!");
				
				return;
			}
			
			// Party.sendMessage with a null sender reaches every online member, the inviter
			// included.
			party.sendMessage(sender.getName() + ChatColor.GREEN + " has sent a Party Invitation to " + receiver.getName() + "!", null);
		}
		else
		{
			FormattedMessage.sendMessage(sender, MessageFormat.PARTY, ChatColor.GREEN + "You have sent a Party Invitation to " + receiver.getName() + "!");
		}
		
		// The invite is only recorded once the checks pass; earlier invites between the same pair
		// are not looked for, so repeated calls add more entries.
		PartyInvitation invite = new PartyInvitation(sender, receiver);
		mInvitations.add(invite);
		
		FormattedMessage.sendMessage(receiver, MessageFormat.PARTY, ChatColor.GREEN + "You have received a Party Inviation from " + sender.getName() + "!");
		
		TextComponent yes = new TextComponent(ChatColor.GREEN + "   [Accept Invite]");
		yes.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.GREEN + "Join " + ChatColor.AQUA + sender.getName() + "'s" + ChatColor.GREEN + " Party!").create()));
		// Clicking makes the receiver's client run the command with the inviter's name as its
		// argument.
		yes.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/party accept " + sender.getName()));
		
		TextComponent no = new TextComponent(ChatColor.RED + "   [Deny Invite]");
		no.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.RED + "Decline " + ChatColor.AQUA + sender.getName() + "'s" + ChatColor.RED + " invitation.").create()));
		no.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/party deny " + sender.getName()));
		
		receiver.spigot().sendMessage(yes);
		receiver.spigot().sendMessage(no);
		
		// Volume 1 and pitch 1.75.
		receiver.playSound(receiver.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1.75f);
	}
}
