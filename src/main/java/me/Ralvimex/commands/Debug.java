/*
 * Registers the op-only /sfdebug command, which records the calling player's location every tick
 * for 100 ticks and then teleports them back through those locations, one per tick. A helper
 * builds a merchant trade of 16 renamed diamonds for 64 sticks and 32 leather.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class Debug {

    /**
     * MerchantRecipe's second argument is the maximum number of uses, so this trade can be made
     * 100 times.
     */
    private static MerchantRecipe getDiamond() {
        ItemStack diamonds = new ItemStack(Material.DIAMOND, 16);
        ItemMeta meta = diamonds.getItemMeta();
        meta.setDisplayName("Epic Diamond");
        diamonds.setItemMeta(meta);
        MerchantRecipe recipe = new MerchantRecipe(diamonds, 100);
        recipe.addIngredient(new ItemStack(Material.STICK, 64));
        recipe.addIngredient(new ItemStack(Material.LEATHER, 32));
        return recipe;
    }

    public static void register(Core plugin) {

        new CommandAPICommand("sfdebug").withPermission(CommandPermission.OP).executesPlayer((player, args) -> {
            player.sendMessage(ChatColor.GREEN + "Recording for 5 seconds");
            new BukkitRunnable() {
                int t = 0;
                // The raw List type is why entries are cast back to Location when they are read.
                List locs = new ArrayList<Location>();
                @Override
                public void run() {
                    locs.add(player.getLocation());
                    t++;
                    // The location is added before t is incremented, so t reaches 100 on the 100th
                    // run with 100 locations stored. At one run per tick, that is the 5 seconds of
                    // 20 ticks each announced above.
                    if (t >= 100) {
                        this.cancel();
                        player.sendMessage(ChatColor.GREEN + "Replaying");
                        // The replay task starts from inside the recording task once that task has
                        // cancelled itself, so the two never run at the same time.
                        new BukkitRunnable() {
                            int index = 0;
                            PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                            @Override
                            public void run() {
                                // The index is checked before teleporting, so with 100 stored
                                // locations the task cancels on its 101st run.
                                if (index >= locs.size()) {
                                    this.cancel();
                                    return;
                                }
                                // Each replay tick teleports to the next location in the order it
                                // was recorded.
                                Location loc = (Location) locs.get(index);
                                player.teleport(loc);
                                index++;
                            }
                        }.runTaskTimer(plugin, 0, 1);
                    }
                }
                
            }.runTaskTimer(plugin, 0, 1);
        }).register();

    }

    static void createNewWorld(Core plugin, World world, Player player) {
        
    }
}
