/*
 * Routes inventory events to the page that MenuManager has on record for the player. Clicks in the
 * menu are cancelled and dispatched to the element under them: items run their action, and slots
 * swap items with the cursor. Shift-clicks in the player's own inventory try to move the item into
 * a menu slot. A short pause flag blocks further clicks after each slot transfer.
 */
package me.Ralvimex.utils.menus;

import me.Ralvimex.Core;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class MenuPageListener implements Listener
{
	private Core mPlugin;

	public MenuPageListener(Core plugin)
	{
		mPlugin = plugin;
	}

	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event)
	{
		Player player = (Player)event.getPlayer();
		if(MenuManager.hasShopPage(player))
		{
			// The hook runs before the page is cleared, so it still sees the slot items, which
			// setShopPage then returns to the player.
			MenuPage menu = MenuManager.getMenuPage(player);
			menu.onShopClose(event);
			MenuManager.setShopPage(player, null);
		}
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event)
	{
		if(event.getClickedInventory() != null) {
			Inventory inv = event.getClickedInventory();
			InventoryView view = event.getView();
			Player player = (Player)event.getWhoClicked();

			if(MenuManager.hasShopPage(player))
			{
				MenuPage menu = MenuManager.getMenuPage(player);

				// Covers clicks in either inventory until the delayed task below resets the flag.
				if(menu.mPause)
				{
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED + "Do you want your items to spontaneously disappear!? Slow down!");
					return;
				}
				if(menu.getInventory().equals(inv))
				{
					menu.onShopClick(event);
					event.setCancelled(true);
					if(menu.getMenuElement(event.getSlot()) != null)
					{
						MenuElement element = menu.getMenuElement(event.getSlot());
						if(element instanceof MenuItem)
						{
							MenuItem item = (MenuItem) element;
							// A null prerequisites field skips the check.
							if(item.prerequisites == null || item.checkPrerequisites(player))
							{
								if(item.getAction() != null)
								{
									// All four run variants are called in turn on each click.
									item.getAction().run();
									item.getAction().runOnTarget(player);
									item.getAction().run(event.getClick());
									item.getAction().run(player, event.getClick());
								}
							}
						}
						else if(element instanceof MenuSlot)
						{
							MenuSlot slot = (MenuSlot) element;

							ItemStack cursor = view.getCursor();

							// Cleared three server ticks later by the task below.
							menu.mPause = true;
							if(!(cursor == null || cursor.getType() == Material.AIR))
							{
								// A null message means the item is accepted; otherwise the message
								// is shown and nothing moves.
								String errorMessage = slot.mRequirements.canPutInSlot(cursor);
								if(errorMessage == null)
								{
									// A copy of the cursor becomes the slot's item, and any item
									// already there goes back to the cursor, so a full slot swaps.
									ItemStack disguised = cursor.clone();
									if(slot.mSlotItem != null)
									{
										view.setCursor(slot.mSlotItem);
									}
									else
									{
										event.setCurrentItem(new ItemStack(Material.AIR));
										view.setCursor(new ItemStack(Material.AIR));
									}
									slot.update(disguised);
									slot.mSlotItem = disguised;
								}
								else
								{
									player.sendMessage(errorMessage);
								}
							}
							else
							{
								// An empty cursor takes the held item out of the slot.
								if(slot.mSlotItem != null)
								{
									view.setCursor(slot.mSlotItem);
									slot.update(null);
									slot.mSlotItem = null;
								}
							}
							menu.updateElements();
							new BukkitRunnable()
							{
								public void run()
								{
									menu.mPause = false;
								}
							}.runTaskLater(mPlugin, 3);
						}
					}
				}
				else if(inv.equals(player.getInventory()))
				{
					menu.onInventoryClick(event);
					// Only shift-clicks are handled; other clicks in the player's inventory are
					// left as they are.
					if(event.isShiftClick())
					{
						event.setCancelled(true);
						ItemStack item = event.getCurrentItem();

						if(item == null || item.getType() == Material.AIR)
						{
							return;
						}
						boolean success = false;
						for(MenuElement mElement : menu.getMenuItems())
						{
							if(mElement instanceof MenuSlot)
							{
								MenuSlot slot = (MenuSlot) mElement;
								String errorMessage = slot.mRequirements.canPutInSlot(item);
								// Only an empty slot whose requirements accept the item takes it,
								// and the first such slot in array order wins.
								if(errorMessage == null && slot.mSlotItem == null)
								{
									event.setCurrentItem(new ItemStack(Material.AIR));
									slot.mSlotItem = item;
									slot.update(item);
									menu.updateElements();
									success = true;
									break;
								}
							}
						}
						// When no slot took the item and the menu has a free slot, the item is
						// moved to the player's first empty inventory slot.
						if (!success && menu.inv.firstEmpty() >= 0)
						{
							if(item != null && item.getType() != Material.AIR)
							{
								int pos = player.getInventory().firstEmpty();
								event.setCancelled(true);
								if(pos >= 0)
								{
									event.setCurrentItem(new ItemStack(Material.AIR));
									player.getInventory().setItem(pos, item);
								}
							}
						}
					}
				}
			}
		}
	}
}
