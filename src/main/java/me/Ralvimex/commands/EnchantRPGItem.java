/*
 * Registers the operator-only /enchantrpgitem command, which applies an enchantment by id and
 * level to the RPG item held in the main hand. Tab completion offers every enchantment id the
 * enchantment manager knows. The command first checks the held item, then asks the manager for a
 * matching enchantment, then checks that the item is an RPG item. It stamps the enchantment's JSON
 * onto a cloned copy as NBT. It then runs the enchantment's own enchantItem step, whose callback
 * gives the player the rebuilt copy.
 */
package me.Ralvimex.commands;

import com.playmonumenta.scriptedquests.utils.InventoryUtils;

import de.tr7zw.nbtapi.NBTItem;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.TextArgument;

import java.util.Collection;
import java.util.HashSet;

import me.Ralvimex.Core;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EnchantRPGItem {
    public static void register(Core plugin) {
        // enchantrpgitem
        new CommandAPICommand("enchantrpgitem")
                .withArguments(new TextArgument("enchantment_id").overrideSuggestions(commandSender -> {
                    // Each id is wrapped in double quotes because TextArgument parses a quoted
                    // string, so ids containing spaces still complete as one argument.
                    String[] targets = new String[plugin.mEnchantmentManager.getEnchantments().size()];
                    for (int i = 0; i < targets.length; i++) {
                        RPGEnchantment enchant = plugin.mEnchantmentManager.getEnchantments().get(i);
                        targets[i] = "\"" + enchant.mId + "\"";
                    }
                    return targets;
                }))
                .withArguments(new IntegerArgument("level"))
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    // Non-player senders such as the console fall through and nothing happens.
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        ItemStack item = player.getInventory().getItemInMainHand();
                        // An empty hand is air, not null; both cases are rejected before any
                        // lookup.
                        if (item == null || item.getType() == Material.AIR) {
                            player.sendMessage(ChatColor.RED + "Invalid item!");
                            return;
                        }

                        // The manager resolves the id and level against this item and player; null
                        // covers both an unknown id and a refusal for this item.
                        RPGEnchantment enchantment = plugin.mEnchantmentManager.getEnchantment((String) args[0],
                                (Integer) args[1], item, player);
                        if (enchantment == null) {
                            player.sendMessage(ChatColor.RED + "Invalid Enchantment!");
                            return;
                        }

                        // The NBT changes below go onto this clone, so the held stack is not
                        // edited by this method.
                        ItemStack original = item.clone();
                        RPGItem rpgItem = Utils.getRPGItem(original);
                        if (rpgItem == null) {
                            player.sendMessage(ChatColor.RED + "This is not an RPG Item!");
                            return;
                        }

                        NBTItem nbtItem = new NBTItem(original);
                        // Stores the enchantment's JSON under the "EnchantmentJson" key of the
                        // copy's NBT.
                        nbtItem.setString("EnchantmentJson", enchantment.getAsJsonObject().toString());

                        // One block ahead of the eyes: getDirection is a unit look vector, so
                        // looking along +X from eyes at (0,65,0) gives (1,65,0).
                        Location loc = player.getEyeLocation().add(player.getLocation().getDirection());
                        // enchantItem gets a separate clone plus a callback; when the callback
                        // runs it rebuilds the NBT-stamped copy through the RPG item and hands it
                        // to the player.
                        enchantment.enchantItem(item.clone(), loc, player, () -> {
                            Collection<ItemStack> items = new HashSet<>();
                            items.add(rpgItem.updateItemStack(nbtItem.getItem()));
                            InventoryUtils.giveItems(player, items, false);
                        });
                    }
                })
                .register();
    }
}
