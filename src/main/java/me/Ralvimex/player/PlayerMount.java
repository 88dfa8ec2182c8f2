package me.Ralvimex.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * The vehicle a mount item spawned for a player. It exists only while ridden.
 */
public class PlayerMount {

	public final Player mPlayer;
	public final Entity mVehicle;

	public PlayerMount(Player player, Entity vehicle) {
		mPlayer = player;
		mVehicle = vehicle;
	}

	/**
	 * Removes the vehicle, which also sets its rider down. Safe to call more than once.
	 */
	public void dismount() {
		if (mVehicle.isValid()) {
			mVehicle.remove();
		}
	}
}
