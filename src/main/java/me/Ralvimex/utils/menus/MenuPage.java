/*
 * A chest-style menu bound to one player. Elements are placed into inventory slots and drawn from
 * their icons or held items. When shown, the page registers itself with MenuManager so that
 * MenuPageListener can route clicks and closes back to it through the overridable hooks.
 */
package me.Ralvimex.utils.menus;

import me.Ralvimex.utils.CodeSnip;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuPage
{
	public final Inventory inv;
	/**
	 * Indexed by inventory slot, so positions must stay below 54.
	 */
	private MenuElement[] menuItems = new MenuElement[54];
	protected final Player player;
	private MenuPage parent = null;
	private ItemStack back = null;
	private String paperTitle;
	private CodeSnip backArrowAction;
	public boolean mPlaySound;
	public boolean mMessage;
	public String mPageTag;
	/**
	 * Set by the listener while a slot transfer settles; while it is true, every click by the
	 * player is cancelled.
	 */
	public boolean mPause = false;

	public MenuPage(Player player, String name, int size)
	{
		this.player = player;
		inv = Bukkit.createInventory(player, size, name);
		backArrowAction = null;
		mPlaySound = true;
		mMessage = true;
		mPageTag = null;
	}

	public MenuElement[] getMenuItems()
	{
		return menuItems;
	}

	public void setMenuElementDiagram(MenuElement element, Boolean[][] pattern)
	{
		// The slot index runs on across rows, so the pattern {{true,false},{false,true}} fills
		// slots 0 and 3. A null row is skipped without advancing the index.
		int i = 0;
		for(Boolean[] b : pattern)
		{
			if(b != null)
			{
				for(Boolean truth : b)
				{
					if(truth != null && truth)
					{
						inv.setItem(i, element.getIcon());
						menuItems[i] = element;
					}
					i++;
				}
			}
		}
	}

	public void setMenuElement(MenuElement element, int pos)
	{
		inv.setItem(pos, element.getIcon());
		menuItems[pos] = element;
	}

	/**
	 * Empty hooks for subclasses to override; the listener calls them on close, on menu clicks and
	 * on clicks in the player's inventory.
	 */
	public void onShopClose(InventoryCloseEvent event) {}

	public void onShopClick(InventoryClickEvent event) {}

	public void onInventoryClick(InventoryClickEvent event) {}

	public void onMenuSlotInteract(MenuSlot slot) {}

	/**
	 * Lets each element refresh itself, then redraws its slot, showing a slot's held item in place
	 * of its icon.
	 */
	public void updateElements()
	{
		int i = 0;
		for(MenuElement element : menuItems)
		{
			if(element != null)
			{
				element.update();
				if(element instanceof MenuSlot)
				{
					MenuSlot slot = ((MenuSlot) element);
					if(slot.mSlotItem != null)
					{
						inv.setItem(i, slot.mSlotItem);
					}
					else
					{
						inv.setItem(i, element.getIcon());
					}
				}
				else
				{
					inv.setItem(i, element.getIcon());
				}
			}
			i++;
		}
	}

	public MenuElement getMenuElement(int slot)
	{
		return menuItems[slot];
	}

	public void displayShop()
	{
		if(parent != null || backArrowAction != null)
		{
			int size = inv.getSize();

			// The arrow sits five from the end, so a 54-slot page puts it at slot 49, the middle
			// of the bottom row. It is drawn only when a parent or a back action is set.
			int pos = size - 5;
			ItemStack backArrow = new ItemStack(Material.ARROW);
			ItemMeta bMeta = backArrow.getItemMeta();
			bMeta.setDisplayName(ChatColor.RED + "Go Back");
			backArrow.setItemMeta(bMeta);
			inv.setItem(pos, backArrow);
			this.back = backArrow;
		}
		player.openInventory(inv);
		MenuManager.setShopPage(player, this);
	}

	public void setPaperTitle(String title)
	{
		paperTitle = title;
	}

	public ItemStack getBackArrow()
	{
		return back;
	}

	public CodeSnip getBackArrowAction()
	{
		return backArrowAction;
	}

	public void setBackArrowAction(CodeSnip snip) { backArrowAction = snip; }

	public void setParent(MenuPage page)
	{
		parent = page;
	}

	public MenuPage getParent()
	{
		return parent;
	}

	public Inventory getInventory()
	{
		return inv;
	}
}
