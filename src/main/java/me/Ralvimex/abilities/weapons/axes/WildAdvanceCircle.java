/*
 * Draws a fan of particles out from a location as a repeating task, one 30-degree arc per run. The
 * fan is tilted 15 degrees either way by the parity of wildAdvance.mAttacks and turned to match
 * the location's pitch and yaw.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

class WildAdvanceCircle extends BukkitRunnable {

    double startDegree = 30;

    final double range;
    final Location loc;
    final Player player;
    final WildAdvance wildAdvance;

    WildAdvanceCircle(WildAdvance wildAdvance, double range, Location location, Player player) {
        this.wildAdvance = wildAdvance;
        this.range = range;
        this.loc = location;
        this.player = player;
    }

    @Override
    public void run() {
        for (double r = 1; r < range; r += 0.5) {
            for (double degree = startDegree; degree < startDegree + 30; degree += 5) {
                double radian1 = Math.toRadians(degree);
                Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);

                // Tilt is applied in the flat frame before pitch and yaw, so the arc follows where
                // loc faces.
                vec = VectorUtils.rotateZAxis(vec, wildAdvance.mAttacks % 2 == 0 ? 15 : -15);
                vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                Location l = loc.clone().add(vec);

                ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);

                if (r >= range - 1)
                    ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.015f, 1, l, 40);
            }
        }

        startDegree += 30;

        // startDegree goes 30, 60, 90, 120, 150, so the task cancels after its fourth arc.
        if (startDegree >= 150) {
            this.cancel();
        }
    }
}
