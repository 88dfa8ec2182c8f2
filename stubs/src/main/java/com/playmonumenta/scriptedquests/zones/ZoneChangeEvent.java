// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.zones.ZoneChangeEvent): a player went
// from one zone of a layer to another (either may be null: outside every zone of the layer).
package com.playmonumenta.scriptedquests.zones;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class ZoneChangeEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();

	private final String mLayer;
	private final Zone mFromZone;
	private final Zone mToZone;

	public ZoneChangeEvent(Player player, String layer, Zone fromZone, Zone toZone) {
		super(player);
		mLayer = layer;
		mFromZone = fromZone;
		mToZone = toZone;
	}

	public String getLayer() {
		return mLayer;
	}

	public Zone getFromZone() {
		return mFromZone;
	}

	public Zone getToZone() {
		return mToZone;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
