/*
 * Runs as a scheduler task that draws white ash and light smoke at the arrow's current location
 * for the player, and cancels itself once the arrow lands or is no longer valid or alive.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class HailstormArrowTask extends BukkitRunnable {
    final Player player;
    final Arrow arrow;
    final Hailstorm hailstorm;

    HailstormArrowTask(Hailstorm hailstorm, Player player, Arrow arrow) {
        this.hailstorm = hailstorm;
        this.player = player;
        this.arrow = arrow;
    }

    @Override
    public void run() {
        ParticleEffect.WHITE_ASH.display(player, 0.075F, 0.075F, 0.075F, 0, 9, arrow.getLocation(), 40);
        ParticleEffect.SMOKE_NORMAL.display(player, 0.075F, 0.075F, 0.075F, 0.05F, 6, arrow.getLocation(), 40);
        // Particles are drawn before this check, so the tick on which the arrow lands still gets
        // one last burst at its spot.
        if (arrow.isOnGround() || !arrow.isValid() || arrow.isDead() || arrow == null) {
            cancel();
        }
    }
}
