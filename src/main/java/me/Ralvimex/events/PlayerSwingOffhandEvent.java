/*
 * A cancellable event that carries the player and the item held in the off hand, read by listeners
 * before the swing happens.
 */
package me.Ralvimex.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Fired before a player swings the weapon held in the off hand. Cancelling it stops the swing.
 */
public class PlayerSwingOffhandEvent extends Event implements Cancellable
{
	private static final HandlerList handlers = new HandlerList();
	/**
	 * Starts false, so the swing goes ahead unless a listener cancels it.
	 */
	private boolean mCancelled = false;

	private final Player mPlayer;
	/**
	 * The ItemStack given to the constructor, returned as it is by getItem.
	 */
	private final ItemStack mItem;

	public PlayerSwingOffhandEvent(Player player, ItemStack item)
	{
		this.mPlayer = player;
		this.mItem = item;
	}

	public Player getPlayer()
	{
		return mPlayer;
	}

	public ItemStack getItem()
	{
		return mItem;
	}

	public boolean isCancelled()
	{
		return mCancelled;
	}

	public void setCancelled(boolean cancel)
	{
		this.mCancelled = cancel;
	}

	public HandlerList getHandlers()
	{
		return handlers;
	}

	public static HandlerList getHandlerList()
	{
		return handlers;
	}
}
