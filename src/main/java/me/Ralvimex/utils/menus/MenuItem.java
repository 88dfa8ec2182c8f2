package me.Ralvimex.utils.menus;

import me.Ralvimex.utils.CodeSnip;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A clickable icon. A click runs the action, unless prerequisites is set and its checkBool is
 * false for the clicking player.
 */
public class MenuItem extends MenuElement
{
	private CodeSnip mAction = null;
	public CodeSnip prerequisites = null;

	public MenuItem(ItemStack icon)
	{
		super(icon);
	}

	public void setAction(CodeSnip action)
	{
		mAction = action;
	}

	public CodeSnip getAction()
	{
		return mAction;
	}

	public boolean checkPrerequisites(Player player)
	{
		return prerequisites == null || prerequisites.checkBool(player);
	}
}
