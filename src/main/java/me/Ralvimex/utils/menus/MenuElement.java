package me.Ralvimex.utils.menus;

import org.bukkit.inventory.ItemStack;

/**
 * Something placed in a MenuPage slot, shown as its icon.
 */
public abstract class MenuElement
{
	protected ItemStack mIcon;

	public MenuElement(ItemStack icon)
	{
		mIcon = icon;
	}

	public ItemStack getIcon()
	{
		return mIcon;
	}

	/**
	 * Runs before the page redraws this element; subclasses change mIcon here. Nothing changes by
	 * default.
	 */
	public void update() {}
}
