/*
 * Registers /sidebar, which lets a player pick one of the scoreboard templates in
 * PlayerScoreboard.TEMPLATE_LIST by id, or clear the sidebar with "none". The chosen template is
 * first asked whether it can apply to the player. Only then is it stored on the player's
 * scoreboard and the scoreboard updated.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.scoreboards.SidebarTemplate;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class Sidebar
{
    public static void register(Core plugin)
    {
        new CommandAPICommand("sidebar")
            .withArguments(
                new StringArgument("sidebar")
                    .overrideSuggestions((sender) ->
                    {
                        // The array has one slot per template plus one extra. The loop fills every
                        // slot but the last with template ids in list order, and the last slot is
                        // set to "none". Example: two templates give [id0, id1, "none"].
                        String[] list = new String[PlayerScoreboard.TEMPLATE_LIST.size() + 1];
                        for (int i = 0; i < list.length; i++)
                        {
                            if (i < list.length - 1)
                            {
                                list[i] = PlayerScoreboard.TEMPLATE_LIST.get(i).mId;
                            }
                        }
                        list[list.length - 1] = "none";
                        return list;
                    })
            )
            .executes((sender, args) ->
            {
                if (sender instanceof Player player)
                {
                    String id = (String) args[0];

                    // The clear keyword is matched exactly, case included, while template ids
                    // below are matched ignoring case.
                    if (id.equals("none"))
                    {
                        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                        data.mScoreboard.mTemplate = null;
                        data.mScoreboard.updateScoreboard();
                        player.sendMessage(ChatColor.GREEN + "Sidebar cleared.");
                        // The lower pitch here and the higher one after a successful change let
                        // the player tell the two outcomes apart by sound.
                        player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.85f);
                    }
                    else
                    {
                        SidebarTemplate template = null;
                        
                        // The first template whose id matches, ignoring case, is used. If two
                        // templates share an id, the earlier one in the list wins.
                        for (SidebarTemplate t : PlayerScoreboard.TEMPLATE_LIST)
                        {
                            if (t.mId.equalsIgnoreCase(id))
                            {
                                template = t;
                                break;
                            }
                        }

                        if (template != null)
                        {
                            // canApply returns a refusal text. Null or empty means the template
                            // may be applied; anything else is shown in red and nothing changes.
                            String canApply = template.canApply(plugin, player);
                            if (canApply != null && !canApply.isEmpty())
                                player.sendMessage(ChatColor.RED + canApply);
                            else
                            {
                                PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                                data.mScoreboard.mTemplate = template;
                                data.mScoreboard.updateScoreboard();
                                player.sendMessage(ChatColor.GREEN + "Sidebar changed successfully.");
                                player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 1.25f);
                            }
                        }
                        else
                            player.sendMessage(ChatColor.RED + "Invalid Sidebar Template!");
                    }
                }
            })
            .register();
    }
}
