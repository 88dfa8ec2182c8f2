/*
 * Registers the /party command tree, one handler per subcommand, all working on the party state
 * held by plugin.mPartyManager and the Party objects it returns. Every handler acts only when the
 * sender is a Player and otherwise does nothing. Invitations start in invite, which hands off to
 * sendInvitation, and end in accept or deny, which look the invitation up again by the online
 * inviter and the invited player. The leader-only actions, kick and promote, compare the sender's
 * UUID with the leader's UUID rather than comparing Player objects.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.arguments.PlayerArgument;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.player.parties.PartyInvitation;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PartyCommands
{
    /**
     * Builds the whole tree in one chain. The register() call at the end is what makes the command
     * and its subcommands available, so every subcommand must be attached before it.
     */
    public static void register(Core plugin)
    {
        Map<String[], String> referenceLines = new LinkedHashMap<>();

        // With no subcommand, a player gets a usage list with one chat line per entry.
        new CommandAPICommand("party")
            .executes((sender, args) ->
            {
                if (sender instanceof Player player)
                {
                    player.sendMessage(ChatColor.YELLOW + "/party invite <player>" + " : " + ChatColor.GREEN + "Invites a player to your party");
                    player.sendMessage(ChatColor.YELLOW + "/party list" + " : " + ChatColor.GREEN + "Lists the current players in your party");
                    player.sendMessage(ChatColor.YELLOW + "/party kick <player>" + " : " + ChatColor.GREEN + "Kicks a player from the party");
                    player.sendMessage(ChatColor.YELLOW + "/party leave" + " : " + ChatColor.GREEN + "Leaves your current party");
                    player.sendMessage(ChatColor.YELLOW + "/party accept" + " : " + ChatColor.GREEN + "Accepts a party invitation");
                    player.sendMessage(ChatColor.YELLOW + "/party deny" + " : " + ChatColor.GREEN + "Denys a party invitation");
                }
            })

            .withSubcommand(
                new CommandAPICommand("invite")
                    .withArguments(new EntitySelectorArgument("player", EntitySelectorArgument.EntitySelector.ONE_PLAYER))
                    .executes((sender, args) ->
                    {
                        if (sender instanceof Player player)
                        {
                            // The selector is limited to one player, so the parsed argument is
                            // cast straight to Player; the null check sends the invalid message
                            // when nothing was resolved.
                            Player recipient = (Player) args[0];
                            if (recipient != null)
                            {
                                // Only the recipient's current party is checked here. If they
                                // already belong to one, no invitation is sent and the sender is
                                // told so.
                                Party party = plugin.mPartyManager.getParty(recipient);
                                
                                if (party == null)
                                {
                                    // Creating the invitation is left to the manager. Accept and
                                    // deny later look it up through getInvite with the same
                                    // inviter and recipient pair.
                                    plugin.mPartyManager.sendInvitation(player, recipient);
                                }
                                else
                                    player.sendMessage(ChatColor.RED + "That player is in a party.");
                            }
                            else
                                player.sendMessage(ChatColor.RED + "Invalid player.");
                        }
                    })
            )

            .withSubcommand(
                new CommandAPICommand("list")
                    .executes((sender, args) ->
                    {
                        if (sender instanceof Player player)
                        {
                            Party party = plugin.mPartyManager.getParty(player);
                            if (party != null)
                            {
                                // The total counts every UUID in the member set, leader included.
                                // Example: a leader and two others give "(3 in total)", then a
                                // leader line, then two member lines.
                                player.sendMessage(ChatColor.GREEN + "" + ChatColor.UNDERLINE + "Party Members" + " (" + ChatColor.AQUA + party.getPlayerUUIDs().size() + " in total" + ChatColor.GREEN + ")");
                                
                                // The leader is printed first on its own line, so the loop below
                                // skips the leader's UUID to avoid listing it twice.
                                Player leader = party.getLeader();
                                player.sendMessage(ChatColor.GOLD + "  (Leader) - " + ChatColor.AQUA + leader.getName());
                                
                                for (UUID uuid : party.getPlayerUUIDs())
                                {
                                    // Members are resolved as OfflinePlayer by UUID, so members
                                    // who have logged off are still listed, in grey with an
                                    // offline tag.
                                    OfflinePlayer player2 = Bukkit.getOfflinePlayer(uuid);
                                    if (!uuid.equals(party.getLeader().getUniqueId()))
                                    {
                                        if (player2.isOnline())
                                            player.sendMessage(ChatColor.GREEN + "   - " + ChatColor.WHITE + player2.getName());
                                        else
                                            player.sendMessage(ChatColor.DARK_GRAY + "   - " + ChatColor.GRAY + player2.getName() + " [Offline...]");
                                    }
                                }
                            }
                            else
                                player.sendMessage(ChatColor.RED + "You are not in a party!");
                        }
                    })
            )

            .withSubcommand(
                new CommandAPICommand("kick")
                    .withArguments(new StringArgument("name"))
                    .executes((sender, args) ->
                    {
                        if (sender instanceof Player player)
                        {
                            // The member is named by plain string rather than a player argument,
                            // so a member who is offline can still be named; isInParty and
                            // removePlayer both take the name.
                            String name = (String) args[0];
                            Party party = plugin.mPartyManager.getParty(player);
                            if (party != null)
                            {
                                // Only the leader may kick, and the check compares UUIDs.
                                if (party.getLeader().getUniqueId().equals(player.getUniqueId()))
                                {
                                    if (party.isInParty(name))
                                    {
                                        // The last argument is true here and false in leave; at
                                        // this call site that is the only difference between a
                                        // kick and a voluntary leave.
                                        party.removePlayer(plugin, name, true);
                                    }
                                    else
                                        player.sendMessage(ChatColor.RED + name + " is not in your party.");
                                }
                                else
                                    player.sendMessage(ChatColor.RED + "You are not the party leader!");
                            }
                            else
                                player.sendMessage(ChatColor.RED + "You are not in a party!");
                        }
                    })
            )

            .withSubcommand(
                new CommandAPICommand("leave")
                    .executes((sender, args) ->
                    {
                        if (sender instanceof Player player)
                        {
                            Party party = plugin.mPartyManager.getParty(player);
                            if (party != null)
                            {
                                // This is the same removal as kick, but on the sender's own name
                                // and with the last argument false.
                                party.removePlayer(plugin, player.getName(), false);
                            }
                            else
                                player.sendMessage(ChatColor.RED + "You are not in a party!");
                        }
                    })
            )

            .withSubcommand(
                new CommandAPICommand("accept")
                    .withArguments(new StringArgument("inviter"))
                    .executes((sender, args) ->
                    {
                        if (sender instanceof Player player)
                        {
                            // Bukkit.getPlayer resolves only online players. An inviter who has
                            // gone offline gives null, so their invitation cannot be accepted here
                            // and the sender gets the invalid message.
                            Player inviter = Bukkit.getPlayer((String) args[0]);
                            if (inviter != null)
                            {
                                // The invitation is found by the inviter and the accepting player
                                // together. Joining and its messages happen inside joinParty.
                                PartyInvitation invite = plugin.mPartyManager.getInvite(inviter, player);
                                if (invite != null) 
                                {
                                    invite.joinParty(plugin);
                                }
                                else
                                    player.sendMessage(ChatColor.RED + "No invitation to accept... :(");
                            }
                            else
                                player.sendMessage(ChatColor.RED + "Invalid player.");
                        }
                    })
            )

            .withSubcommand(
                new CommandAPICommand("deny")
                    .withArguments(new StringArgument("inviter"))
                    .executes((sender, args) ->
                    {
                        if (sender instanceof Player player)
                        {
                            // The inviter is resolved the same way as in accept, so it must be
                            // online.
                            Player inviter = Bukkit.getPlayer((String) args[0]);
                            if (inviter != null)
                            {
                                PartyInvitation invite = plugin.mPartyManager.getInvite(inviter, player);
                                if (invite != null) 
                                {
                                    // If the inviter belongs to a party, the whole party hears of
                                    // the refusal; otherwise only the inviter is told.
                                    Party party = plugin.mPartyManager.getParty(inviter);
                                    if (party != null)
                                    {
                                        party.sendMessage(player.getName() + ChatColor.RED + " has denied the invitation.", null);
                                    }
                                    else
                                    {
                                        FormattedMessage.sendMessage(inviter, MessageFormat.PARTY, player.getName() + ChatColor.RED + " has denied your invitation.");
                                    }
                                    FormattedMessage.sendMessage(player, MessageFormat.PARTY, ChatColor.RED + "Invitation denied.");
                                    // The invitation is removed straight from the manager's
                                    // collection, so a later accept or deny naming the same
                                    // inviter finds nothing.
                                    plugin.mPartyManager.getInvitations().remove(invite);
                                }
                                else
                                    player.sendMessage(ChatColor.RED + "No invitation to deny... :(");
                            }
                            else
                                player.sendMessage(ChatColor.RED + "Invalid player.");
                        }
                    })
            )

            .withSubcommand(
                new CommandAPICommand("promote")
                    .withArguments(new PlayerArgument("member"))
                    .executes((sender, args) ->
                    {
                        if (sender instanceof Player player)
                        {
                            // PlayerArgument yields an online player; if it is null, the invalid
                            // message is sent instead.
                            Player target = (Player) args[0];
                            if (target != null)
                            {
                                Party party = plugin.mPartyManager.getParty(player);
                                if (party != null)
                                {
                                    if (party.getLeader().getUniqueId().equals(player.getUniqueId()))
                                    {
                                        // Leadership moves only when the target's UUID is in the
                                        // member set. Otherwise the command ends with no message.
                                        if (party.getPlayerUUIDs().contains(target.getUniqueId()))
                                        {
                                            party.transferLeadership(target);
                                        }
                                    }
                                    else
                                        player.sendMessage(ChatColor.RED + "You are not the party leader!");
                                }
                                else
                                    player.sendMessage(ChatColor.RED + "You are not in a party!");
                            }
                            else
                                player.sendMessage(ChatColor.RED + "Invalid player.");
                        }
                    })
            )

            .register();
    }
}
