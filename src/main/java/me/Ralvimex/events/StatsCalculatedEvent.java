/*
 * A Bukkit event that carries only the player whose stats were just calculated; getHandlers and
 * getHandlerList return the same static handler list, as Bukkit requires of each event class.
 */
package me.Ralvimex.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired once a player's stats have been calculated and applied.
 */
public class StatsCalculatedEvent extends Event
{
	private static final HandlerList handlers = new HandlerList();

	private final Player mPlayer;

	public StatsCalculatedEvent(Player player)
	{
		this.mPlayer = player;
	}

	public Player getPlayer()
	{
		return mPlayer;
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
