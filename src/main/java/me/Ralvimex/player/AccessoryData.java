/*
 * Holds the four worn accessories of a character and lets the player change them through a 27-slot
 * menu. Each menu slot checks a placed item against its accessory class, stack size and the
 * character's class level. On a change it stores the item in the matching field and has PlayerData
 * recalculate stats.
 */
package me.Ralvimex.player;

import java.util.Arrays;

import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.accessories.RPGCharm;
import me.Ralvimex.items.types.accessories.RPGGemstone;
import me.Ralvimex.items.types.accessories.RPGRing;
import me.Ralvimex.items.types.accessories.RPGTrinket;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.menus.MenuItem;
import me.Ralvimex.utils.menus.MenuPage;
import me.Ralvimex.utils.menus.MenuSlot;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The four accessory slots of a character. Worn accessories live here, not in the inventory,
 * and add their stats like equipped armour.
 */
public class AccessoryData {

	public ItemStack mTrinket;
	public ItemStack mGem;
	public ItemStack mRing;
	public ItemStack mCharm;

	public void calculateStats(PlayerData data) {
		// Empty slots are null and are skipped, so any subset of the four may be worn.
		for (ItemStack item : new ItemStack[] { mTrinket, mGem, mRing, mCharm }) {
			if (item != null) {
				data.calculateStat(item, false, false);
			}
		}
	}

	/**
	 * Slots 10, 12, 14 and 16 hold the trinket, gem, ring and charm. Placing or taking an item
	 * equips or unequips it at once; closing the menu keeps what is in the slots.
	 */
	public void openMenu(Player player, PlayerData data) {
		MenuPage page = new MenuPage(player, "Accessories", 27);

		ItemStack background = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
		ItemMeta meta = background.getItemMeta();
		meta.setDisplayName(ChatColor.RED + "");
		background.setItemMeta(meta);
		// Three rows of nine true cells cover all 27 slots with the filler pane before the four
		// accessory slots are placed.
		Boolean[] row = { true, true, true, true, true, true, true, true, true };
		page.setMenuElementDiagram(new MenuItem(background), new Boolean[][] { row, row, row });

		String[] names = { "Trinket", "Gem", "Ring", "Charm" };
		// names, types and worn share one index: 0 trinket, 1 gem, 2 ring, 3 charm, the same order
		// setAccessory switches on.
		Class<?>[] types = { RPGTrinket.class, RPGGemstone.class, RPGRing.class, RPGCharm.class };
		ItemStack[] worn = { mTrinket, mGem, mRing, mCharm };

		for (int i = 0; i < 4; i++) {
			final int index = i;
			ItemStack icon = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
			ItemMeta iconMeta = icon.getItemMeta();
			iconMeta.setDisplayName(Utils.getColor("#b340ed") + names[i] + " Slot");
			iconMeta.setLore(Arrays.asList(ChatColor.GRAY + "Place a " + names[i] + " here to wear it."));
			icon.setItemMeta(iconMeta);

			MenuSlot slot = new MenuSlot(icon, (ItemStack item) -> {
				RPGItem rpgItem = Utils.getRPGItem(item);
				// Returning a message refuses the item and null accepts it. The checks run in
				// order, so a wrong type is reported before stack size or level. With no class
				// data every item is refused, and a level 12 ring is refused for a level 10 class.
				if (rpgItem == null || !types[index].isInstance(rpgItem)) return ChatColor.RED + "Only a " + names[index] + " can go in this slot.";
				if (item.getAmount() > 1) return ChatColor.RED + "You can only wear one " + names[index] + "!";
				if (data.mClassData == null || rpgItem.mLevel > data.mClassData.mLevel) return ChatColor.RED + "You are too low level for this " + names[index] + "!";
				return null;
			}) {
				@Override
				public void update(ItemStack newItem) {
					// The field is set before calculateStats so that the recalculation sees the
					// new accessory.
					setAccessory(index, newItem);
					player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_CHAIN, 1, 1.2f);
					data.calculateStats(true);
				}
			};
			slot.mGiveBack = false;
			slot.mSlotItem = worn[i];
			// 10 + 2 * i puts the slots at 10, 12, 14 and 16, every other column of the middle
			// row.
			page.setMenuElement(slot, 10 + 2 * i);
		}

		page.updateElements();
		page.displayShop();
	}

	private void setAccessory(int index, ItemStack item) {
		switch (index) {
			case 0:
				mTrinket = item;
				break;
			case 1:
				mGem = item;
				break;
			case 2:
				mRing = item;
				break;
			// Index 3 lands here, as would any other index.
			default:
				mCharm = item;
				break;
		}
	}
}
