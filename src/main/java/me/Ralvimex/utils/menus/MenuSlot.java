package me.Ralvimex.utils.menus;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;

/**
 * Holds one player-placed item. mGiveBack decides whether replacing or closing the page returns
 * it.
 */
public class MenuSlot extends MenuElement
{
	public final SlotRequirements mRequirements;
	public String mMessage = ChatColor.RED + "You cannot put that item there!";
	public ItemStack mSlotItem = null;
	public boolean mGiveBack = true;

	//Returns a String for why it does not qualify or null if it qualifies
	public interface SlotRequirements
	{
		String canPutInSlot(ItemStack item);
	}

	public MenuSlot(ItemStack item, SlotRequirements requirements)
	{
		super(item);
		mRequirements = requirements;
	}

	/**
	 * Called before mSlotItem changes. A null argument means the slot is being emptied.
	 */
	public void update(ItemStack newItem) {}
}
