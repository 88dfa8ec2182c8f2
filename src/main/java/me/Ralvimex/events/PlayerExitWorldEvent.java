package me.Ralvimex.events;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player leaves a world, by teleporting to another one or by quitting (then the
 * destination is null).
 */
public class PlayerExitWorldEvent extends Event
{
	private static final HandlerList handlers = new HandlerList();

	private final Player mPlayer;
	private final World mFrom;
	private final World mTo;

	public PlayerExitWorldEvent(Player player, World from, World to)
	{
		this.mPlayer = player;
		this.mFrom = from;
		this.mTo = to;
	}

	public Player getPlayer()
	{
		return mPlayer;
	}

	public World getFrom()
	{
		return mFrom;
	}

	public World getTo()
	{
		return mTo;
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
