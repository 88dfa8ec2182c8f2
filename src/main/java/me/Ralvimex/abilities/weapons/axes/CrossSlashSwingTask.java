/*
 * Repeating task that shows crit particles around the player each run, then stops itself and
 * performs the final cross slash swing once its counter reaches the set time.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class CrossSlashSwingTask extends BukkitRunnable {

	int t = 0;
	final Player player;
	final int time;
	final PlayerData data;
	final double range;
	final RPGWeapon weapon;
	final CrossSlash crossSlash;

	CrossSlashSwingTask(CrossSlash crossSlash, Player player, int time, PlayerData data, double range, RPGWeapon weapon) {
		this.crossSlash = crossSlash;
		this.player = player;
		this.time = time;
		this.data = data;
		this.range = range;
		this.weapon = weapon;
	}

	@Override
	public void run() {
		t++;
		ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0, 2, player.getLocation().add(0, 1, 0), 40.0);
		// Since the counter rises first, a time of 3 ends on the third run, and zero or less ends
		// on the first.
		if (t >= time) {
			cancel();
			crossSlash.swing(player, data, range, true, weapon);
			crossSlash.mRunnable = null;
		}
	}
}
