/*
 * Registers /itemlock, with aliases lock, ilock and il, for any player, which toggles a lock
 * marker on the item held in the main hand. The marker is the "ItemLockNBTTag" key in the item's
 * NBT. If the key is present it is removed, and if it is absent it is set to true. Either way the
 * edited stack is written back to the hand, and the player gets a message and an iron door sound.
 */
package me.Ralvimex.commands;

import de.tr7zw.nbtapi.NBTItem;

import dev.jorel.commandapi.CommandAPICommand;

import me.Ralvimex.Core;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class ItemLock {
    public static void register(Core plugin) {
        // itemlock
        new CommandAPICommand("itemlock")
                .withAliases("lock", "ilock", "il")
                .executes((sender, args) -> {
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        ItemStack item = player.getInventory().getItemInMainHand();
                        // An empty hand reads as air, which is rejected along with null.
                        if (item == null || item.getType() == Material.AIR) {
                            player.sendMessage(ChatColor.RED + "Invalid item!");
                            return;
                        }

                        // NBTItem edits a wrapper; the change only reaches the player once
                        // getItem's result is put back in the hand.
                        NBTItem nbtItem = new NBTItem(item);
                        // Only the key's presence counts, not its boolean value, so a key set to
                        // false still counts as locked and is removed here.
                        if (nbtItem.hasKey("ItemLockNBTTag")) {
                            nbtItem.removeKey("ItemLockNBTTag");
                            // Writing back to EquipmentSlot.HAND replaces the held stack with the
                            // edited copy.
                            player.getInventory().setItem(EquipmentSlot.HAND, nbtItem.getItem());
                            player.sendMessage(ChatColor.RED + "Item Lock removed! You can now drop this item.");
                            // Unlocking plays the door-close sound and locking plays the door-open
                            // sound, both at pitch 2.
                            player.playSound(player.getLocation(), Sound.BLOCK_IRON_DOOR_CLOSE, 1f, 2f);
                        } else {
                            nbtItem.setBoolean("ItemLockNBTTag", true);
                            player.getInventory().setItem(EquipmentSlot.HAND, nbtItem.getItem());
                            player.sendMessage(ChatColor.GREEN + "Item Lock applied! You can no longer drop this item.");
                            player.playSound(player.getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1f, 2f);
                        }
                    }
                })
                .register();
    }
}
