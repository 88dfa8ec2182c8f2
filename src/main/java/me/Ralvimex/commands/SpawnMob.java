/*
 * Registers the operator-only /spawnrpgmob command, which spawns a registered RPG mob by id at the
 * sender's location, followed by a cloud particle puff and a pickup sound. The suggestions list
 * every mob id from the mob manager.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.MobManager;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class SpawnMob
{
    public static void register(Core plugin)
    {
        new CommandAPICommand("spawnrpgmob")
            .withArguments(
                new StringArgument("mob")
                    .overrideSuggestions((sender) ->
                    {
                        MobManager mManager = plugin.mMobManager;
                        String[] list = new String[mManager.getMobs().size()];
                        // The suggestions follow the manager's list order, with one id per mob.
                        for (int i = 0; i < list.length; i++)
                        {
                            RPGMob temp = mManager.getMobs().get(i);
                            list[i] = temp.mId;
                        }
                        return list;
                    })
            )

            .withPermission(CommandPermission.OP)

            .executes((sender, args) ->
            {
                if (sender instanceof Player player)
                {
                    MobManager mManager = plugin.mMobManager;
                    // An unknown id makes getMob return null, and the command then ends without
                    // any message. Console senders are also ignored, because a location is needed.
                    RPGMob mob = mManager.getMob((String) args[0]);

                    if (mob != null)
                    {
                        mob.spawnMob(player.getLocation());
                        ParticleEffect.CLOUD.display(0f, 0f, 0f, 0.25f, 12, player.getLocation(), 40);
                        // The sound is played through the world, so nearby players hear it as well
                        // as the sender.
                        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1);
                    }
                }
            })

            .register();
    }
}
