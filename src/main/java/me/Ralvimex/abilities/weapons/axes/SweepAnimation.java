/*
 * Draws a ring of sweep hits around the spot where the player stood when the task was built,
 * placing two points per run. Each point is joined by a line of crit particles to the player's
 * current chest height. Sounds play once per run, at the first point, and the task cancels itself
 * after a full turn.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

class SweepAnimation extends BukkitRunnable {
	final double range;final Player player;final World world;final BraveSwing swing;
	double rotation = 0.0D; double radius; Location loc; double y;
	SweepAnimation(BraveSwing swing, double range, Player player, World world) {
		this.swing = swing;
		this.range = range;
		this.player = player;
		this.world = world;
		this.radius = this.range;
		this.loc = this.player.getLocation();
		this.y = 0D;
	}
	@Override
	public void run() {
		boolean sound = false;
		for (int i = 0; i < 2; i++) {
			double radian = Math.toRadians(rotation);
			// The height is 1 + sin(y), and y grows by 0.15 per point, so the ring rises and
			// falls. The offset is subtracted again below, so loc stays at the anchor.
			loc.add(Math.cos(radian) * radius, 1D + Math.sin(y), Math.sin(radian) * radius);

			Location l = player.getLocation().add(0, 1, 0);
			Vector dir = Utils.getDirectionTo(loc, l).multiply(0.4);
			// The line moves in 0.4-block steps, at most 100 of them (40 blocks), and stops once
			// it is within 0.5 of the point.
			for (int j = 0; j < 100; j++) {
				l.add(dir);
				ParticleEffect.CRIT.display(0.1f, 0.1f, 0.1f, 0.05f, 2, l, 40);
				if (l.distance(loc) < 0.5) {
					break;
				}
			}

			ParticleEffect.SWEEP_ATTACK.display(player,0.2f,0.2f,0.2f,0,3,loc,40);
			ParticleEffect.EXPLOSION_NORMAL.display(player,0.2f,0.2f,0.2f,0.1f,2,loc, 40);
			ParticleEffect.CRIT.display(player,0.3f,0.3f,0.3f,0.4f,15,loc, 40);
			if (!sound) {
				world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1,0.65f + BraveSwing.RANDOM.nextFloat() * 0.5f);
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1,0.7f + BraveSwing.RANDOM.nextFloat() * 0.5f);
				sound = true;
			}

			loc.subtract(Math.cos(radian) * radius, 1D + Math.sin(y), Math.sin(radian) * radius);
			rotation += 15;
			y += 0.15;
			// Rotation reaches 360 after 24 points, which is 12 runs, covering the angles 0 to
			// 345.
			if (rotation >= 360) {
				cancel();
				return;
			}
		}
	}
}
