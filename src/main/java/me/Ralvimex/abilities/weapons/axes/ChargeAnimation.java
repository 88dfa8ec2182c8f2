/*
 * Each time it runs, it draws a ring of smoke around the player that shrinks step by step. Once
 * the run count reaches chargeTime, it stops itself, marks the swing as charged, clears the
 * swing's reference to this task and plays three sounds.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class ChargeAnimation extends BukkitRunnable {
	final int chargeTime;final Player player;final World world;final BraveSwing swing;
	double radius = 3.5D; int t = 0;
	ChargeAnimation(BraveSwing swing, int chargeTime, Player player, World world) {
		this.swing = swing;
		this.chargeTime = chargeTime;
		this.player = player;
		this.world = world;
	}
	@Override
	public void run() {
		t++;
		// Charge animation
		radius -= 3.5 / chargeTime;
		Location loc = player.getLocation();
		for (int i = 0; i < 360; i += 8) {
			double radian = Math.toRadians(i);
			// This draws 45 points, one every 8 degrees. Each offset is subtracted again after its
			// particle, so loc stays at the player's feet.
			loc.add(Math.cos(radian) * radius, 0.1D, Math.sin(radian) * radius);
			ParticleEffect.SMOKE_NORMAL.display(player, 0.1f,0.1f,0.1f,0.125f,2, loc, 40);
			loc.subtract(Math.cos(radian) * radius, 0.1D, Math.sin(radian) * radius);
		}

		if (t >= chargeTime) {
			cancel();
			swing.mBraveSwing = true;
			swing.mRunnable = null;
			// Play sound
			world.playSound(player.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT,1,0.9f);
			world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR,1,0.9f);
			world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f,0.85f);
		}
	}
}
