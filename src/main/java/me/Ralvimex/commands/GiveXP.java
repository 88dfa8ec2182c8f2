/*
 * Registers the operator-only /givexp command, which gives a target player a number of experience
 * points through their player data. It then plays a level-up sound for that player and sends them
 * a bracketed, colored notice of the amount.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.PlayerArgument;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class GiveXP {

    /**
     * Wraps text in dark gray square brackets; the closing bracket sets dark gray again because
     * the text may have changed the color.
     */
    private static String bracketText(String s) {
        return ChatColor.DARK_GRAY + "[" + s + ChatColor.DARK_GRAY + "]";
    }


    public static void register(Core plugin) {

        // givexp
        new CommandAPICommand("givexp")
                .withAliases("givexp")
                .withPermission(CommandPermission.OP)
                .withArguments(new PlayerArgument("player"), new IntegerArgument("amount"))
                .executes((commandSender, o) -> {
                    // The arguments arrive in declaration order: the resolved Player first, then
                    // the integer amount.
                    Player p = (Player) o[0];
                    int amt = (int) o[1];
                    // Player data is looked up by the target's UUID, not by the sender.
                    PlayerData pd = plugin.mPlayerManager.getPlayerData(p.getUniqueId());
                    pd.giveXP(amt);
                    // Plays at volume 1 with pitch 1.15, slightly higher than the default sound.
                    p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.15f);
                    // The hex strings go through Utils.getColor; for amount 50 the text reads "+50
                    // Experience Points" inside the brackets.
                    p.sendMessage(bracketText(Utils.getColor("#73deff") + "+" + amt + " " + Utils.getColor("#93ff73") + "Experience Points"));
                })
                .register();
    }
}
