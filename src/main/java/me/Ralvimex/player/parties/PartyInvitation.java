package me.Ralvimex.player.parties;

import me.Ralvimex.Core;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * An open invitation from one player to another to join the inviter's party.
 */
public class PartyInvitation {

	public final Player mInviter;
	public final Player mRecipient;

	public PartyInvitation(Player inviter, Player recipient) {
		mInviter = inviter;
		mRecipient = recipient;
	}

	/**
	 * Puts the recipient in the inviter's party, creating it with the inviter as leader if the
	 * inviter has none. The invitation is used up either way.
	 */
	public void joinParty(Core plugin) {
		PartyManager manager = plugin.mPartyManager;
		manager.getInvitations().remove(this);

		if (manager.getParty(mRecipient) != null) {
			FormattedMessage.sendMessage(mRecipient, MessageFormat.PARTY, ChatColor.RED + "You are already in a party! Leave it first.");
			return;
		}

		Party party = manager.getParty(mInviter);
		if (party == null) {
			party = new Party(mInviter);
			manager.getParties().add(party);
			PlayerScoreboard board = plugin.mPlayerManager.getPlayerData(mInviter.getUniqueId()).mScoreboard;
			if (board.mTemplate == null) {
				board.mTemplate = new PartyTemplate();
			}
		} else if (party.getPlayerUUIDs().size() >= 8) {
			FormattedMessage.sendMessage(mRecipient, MessageFormat.PARTY, ChatColor.RED + "That party is full!");
			return;
		}

		party.addPlayer(plugin, mRecipient);
		party.updateBoards(plugin);
	}
}
