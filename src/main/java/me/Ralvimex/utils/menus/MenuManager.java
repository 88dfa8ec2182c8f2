/*
 * Tracks which menu page each player has open in one static map that all callers share. When a
 * page is replaced or cleared, it hands back the items the player had placed in that page's slots.
 */
package me.Ralvimex.utils.menus;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MenuManager
{
	private static Map<Player, MenuPage> shop = new HashMap<>();

	public MenuManager() {}

	public static void setShopPage(Player player, MenuPage page)
	{
		MenuPage prevPage = shop.get(player);
		if(prevPage != null)
		{
			for(MenuElement element : prevPage.getMenuItems())
			{
				if(element == null)
					continue;
				if(element instanceof MenuSlot)
				{
					MenuSlot slot = (MenuSlot) element;
					// Items in slots marked mGiveBack go to the player's inventory when it has an
					// empty slot; otherwise they drop at the player's feet.
					if(slot.mSlotItem != null && slot.mGiveBack)
					{
						if(player.getInventory().firstEmpty() > -1)
						{
							player.getInventory().addItem(slot.mSlotItem);
						}
						else
						{
							player.getWorld().dropItemNaturally(player.getLocation(), slot.mSlotItem);
						}
					}
				}
			}
		}
		// Passing null unregisters the player, which is how a closed menu is cleared.
		if(page == null)
		{
			shop.remove(player);
		}
		else
		{
			shop.put(player, page);
		}
	}

	public static MenuPage getMenuPage(Player player)
	{
		if(shop.containsKey(player)) return shop.get(player);
		return null;
	}

	public static boolean hasShopPage(Player player)
	{
		return shop.containsKey(player);
	}
}
