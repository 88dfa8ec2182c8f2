package me.Ralvimex.player.death;

import com.playmonumenta.scriptedquests.zones.ZoneInfo;

import org.bukkit.Location;

/**
 * A respawn point, belonging to the zone it lies in.
 */
public class DeathSafeSpot {

	public final Location mLoc;
	public ZoneInfo mZone;

	public DeathSafeSpot(Location loc) {
		mLoc = loc;
	}
}
