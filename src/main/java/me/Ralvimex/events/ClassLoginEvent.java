/*
 * Non-cancellable Bukkit event pairing a player with their ClassData; both are fixed at
 * construction and can only be read. The static handler list, returned by both handler methods, is
 * what Bukkit registers listeners against.
 */
package me.Ralvimex.events;

import me.Ralvimex.player.ClassData;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ClassLoginEvent extends Event
{
	private static final HandlerList handlers = new HandlerList();

	private final Player mPlayer;
	private ClassData mClassData;

	public ClassLoginEvent(Player player, ClassData classData)
	{
		this.mPlayer = player;
		this.mClassData = classData;
	}

	public Player getPlayer()
	{
		return mPlayer;
	}

	public ClassData getClassData()
	{
		return mClassData;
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
