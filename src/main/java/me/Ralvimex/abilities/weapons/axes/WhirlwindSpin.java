/*
 * Runs a spinning axe attack around a player as a repeating task. Every 15 calls it damages nearby
 * entities, and on each call it draws two particle slashes on a circle around the player whose
 * radius is the range. The circle turns and the slash height shifts between calls. When the call
 * count reaches duration, the task cancels itself, which also ends the status and clears the
 * whirlwind's reference to the task.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

class WhirlwindSpin extends BukkitRunnable {

    /**
     * Counts run calls. Damage is checked before the increment, so with a duration of 40, hits
     * land on calls 1, 16 and 31.
     */
    int t = 0;
    double rotation = 0;  // Initial rotation degree
    double radius;
    /**
     * Phase fed to Math.sin for the slash height, so the slash swings between 0 and 2 blocks above
     * the player's feet.
     */
    double y;

    final Whirlwind whirlwind;
    final double range;
    final TemporaryStatus status;
    final Player player;
    final PlayerData data;
    final RPGWeapon weapon;
    final Ability abil;
    final World world;
    final int duration;

            WhirlwindSpin(Whirlwind whirlwind, double range, TemporaryStatus status, Player player, PlayerData data,
                 RPGWeapon weapon, Ability ability, World world, int duration) {
                this.whirlwind = whirlwind;
                this.range = range;
                this.status = status;
                this.player = player;
                this.data = data;
                this.weapon = weapon;
                this.abil = ability;
                this.world = world;
                this.duration = duration;

                this.radius = range;
                this.y = 0;
            }

        /**
         * Ends the linked status and clears whirlwind.mRunnable along with the task, whether
         * duration ran out or cancel was called from elsewhere.
         */
        @Override
        public void cancel() {
            super.cancel();
            status.cancel();
            whirlwind.mRunnable = null;
        }
        @Override
        public void run() {
            Location loc = player.getLocation();

            if (t % 15 == 0) {
                for (Entity e : player.getNearbyEntities(range, 3, range)) {
                    if (Utils.canBeDamaged(player, e)) {
                        LivingEntity entity = (LivingEntity) e;
                        data.abilityDamage(weapon, new double[]{0.8, 0}, entity, 2, 0.1, false, 0, abil);
                        Location l = entity.getLocation().add(0, 1, 0);
                        ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.2f, 30, l, 40);
                    }
                }
            }

            t++;

            boolean sound = false;
            // Each call draws two slash points 15 degrees apart, so the circle turns 30 degrees
            // per call and goes fully around every 12 calls.
            for (int i = 0; i < 2; i++) {
                double radian = Math.toRadians(rotation);
                loc.add(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);

                Location l = loc.clone().add(0, 1, 0);
                Vector dir = Utils.getDirectionTo(loc, l).multiply(0.4);

                // The trail steps 0.4 blocks at a time for at most 100 steps and stops once it
                // comes within 0.5 of the slash point.
                for (int j = 0; j < 100; j++) {
                    l.add(dir);
                    ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 2, l, 40);
                    ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.05f, 1, l, 40);

                    if (l.distance(loc) <= 1)
                        ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);

                    if (l.distance(loc) < 0.5)
                        break;
                }

                ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, loc, 40);
                ParticleEffect.CRIT.display(player, 0.3f, 0.3f, 0.3f, 0.4f, 15, loc, 40);

                // Sounds play only for the first point of each call.
                if (!sound) {
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.8f + Whirlwind.RANDOM.nextFloat() * 0.5f);
                    world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 0.7f + Whirlwind.RANDOM.nextFloat() * 0.5f);
                    sound = true;
                }

                // Undoes the offset with the same radian and y, which puts loc back at the
                // player's position. Rotation and y must change only after this.
                loc.subtract(Math.cos(radian) * radius, 1 + Math.sin(y), Math.sin(radian) * radius);

                rotation += 15;
                y += 0.15;
            }

            if (t >= duration) {
                this.cancel();
            }
        }
    }
