/*
 * Runs each tick as Impale's charge-up: it advances the charge bar, plays crit particles and a
 * sound whose pitch rises every second tick, and from bar time 40 marks Impale charged. When the
 * bar finishes, the task cancels itself and plays a final burst.
 */
package me.Ralvimex.abilities.weapons.spears;

import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class ChargeRunnable extends BukkitRunnable {

    int t = 0;
    /**
     * Starts at 0.5 and grows by 0.1 after each even tick, so tick 2 plays 0.5 and tick 4 plays
     * 0.6.
     */
    float pitch = 0.5f;
    final ChargeBar bar;
    final TemporaryStatus status;
    final Player player;
    final Impale impale;

    ChargeRunnable(Impale impale, ChargeBar bar, TemporaryStatus status, Player player) {
        this.impale = impale;
        this.bar = bar;
        this.status = status;
        this.player = player;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Clearing Impale's reference, resetting the bar and ending the status happen on every
        // cancel, not only at completion.
        impale.mRunnable = null;
        bar.reset();
        status.cancel();
    }

    @Override
    public void run() {
        t++;
        Location loc = impale.mPlayer.getLocation().add(0, 1, 0);

        if (t % 2 == 0) {
            impale.mPlayer.getWorld().playSound(impale.mPlayer.getLocation(), Sound.UI_TOAST_IN, 1, pitch);
            pitch += 0.1f;
        }

        ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 3, loc, 40);

        if (bar.getTime() >= 40) {
            bar.getBossBar().setColor(BarColor.YELLOW);
            ParticleEffect.FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 1, loc, 40);
            impale.mCharged = true;
        }

        if (bar.nextTick()) {
            // The current run continues after cancel, so the finishing sounds and particles below
            // still play.
            cancel();
            loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.75f);
            loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0f);

            ParticleEffect.FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.075f, 30, loc, 40);
            ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
        }
    }
}
