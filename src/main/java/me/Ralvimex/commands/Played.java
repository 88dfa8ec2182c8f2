/*
 * Registers /playtime, which reads the sender's stored play time from their class data and prints
 * it as days, hours, minutes and seconds, leaving out the parts that are zero.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Played
{
    public static void register(Core plugin)
    {
        new CommandAPICommand("playtime")
            .executes((sender, args) ->
            {
                if (sender instanceof Player player)
                {
                    PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                    // Play time is kept on the class data, so a player with no class has nothing
                    // to show.
                    if (data.mClassData != null)
                    {
                        // The converted array is read from index 3 as days down to index 0 as
                        // seconds.
                        long[] times = Utils.convertTicksIntoTime(data.mClassData.mPlayTime);

                        long days = times[3];
                        long hrs = times[2];
                        long min = times[1];
                        long sec = times[0];

                        String message = "Total time played:";

                        // Only non-zero parts are kept, and each starts with a space, so joining
                        // on commas puts ", " between them. Example: 0 days, 2 hours, 0 minutes
                        // and 5 seconds give "Total time played: 2 Hours, 5 Seconds". If every
                        // part is zero, the message ends after the colon.
                        List<String> toJoin = new ArrayList<>();
                        if (days > 0)
                            toJoin.add(" " + days + " Days");
                        if (hrs > 0)
                            toJoin.add(" " + hrs + " Hours");
                        if (min > 0)
                            toJoin.add(" " + min + " Minutes");
                        if (sec > 0)
                            toJoin.add(" " + sec + " Seconds");

                        message += String.join(",", toJoin);

                        player.sendMessage(Utils.getColor("#ffea00") + message);
                    }
                    else
                        player.sendMessage(ChatColor.RED + "You do not have a class selected!");
                }
            })

            .register();
    }
}
