package me.Ralvimex.events;

import java.util.EnumMap;
import java.util.Map;

import me.Ralvimex.items.Stat;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired at the start of a player's stat calculation. Listeners put stat values into the map, which
 * the calculation copies once every listener has run.
 */
public class CalculateStatsEvent extends Event
{
	private static final HandlerList handlers = new HandlerList();

	private final Player mPlayer;
	private final Map<Stat, Double> mStats = new EnumMap<>(Stat.class);

	public CalculateStatsEvent(Player player)
	{
		this.mPlayer = player;
	}

	public Player getPlayer()
	{
		return mPlayer;
	}

	public Map<Stat, Double> getStats()
	{
		return mStats;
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
