/*
 * Runs a three-stage sword combo on a one-tick timer: two single-target thrusts, then a cone
 * cleave. cast() builds an anonymous runnable. Its run() spaces the stages by tick count, and its
 * slash() handles damage, sounds and a short arc-drawing sub-task for each stage. The running
 * combo is kept in mRunnable so onAbilityCast can stop it early, and the third stage cancels it
 * itself. Thrusts that land feed the cleave's damage bonus at upgrade level 2, while levels 1 and
 * 3 add a mana refund and a timed status.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Multislash extends Ability {
    /**
     * Holds the combo task while it is running and is null otherwise; onAbilityCast reads it to
     * stop a combo in progress, and the final stage clears it.
     */
    private BukkitRunnable mRunnable = null;

    public Multislash(Core plugin, Player player) {
        super(plugin, player);
        mId = "Multislash";
        mName = "Multislash";
        mShortName = "MlSl";
        mCooldown = 120;
        mWeapon = WeaponType.SWORD;
        mCastable = true;
        mManaCost = 6;
        mDescription = "Slashes your sword 2 times in rapid succession dealing 150% physical damage per slash to the target, " +
                "Then cleaves the area in front of you dealing 50% physical damage to all enemies hit.";
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        // Any cast event that is not an auto attack ends the remaining stages of a running combo.
        // Arc particle tasks that were already started keep running, since they are separate
        // runnables.
        if (mRunnable != null && !event.isAutoAttack()) {
            mRunnable.cancel();
            mRunnable = null;
        }
        return true;
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();
        double range = weapon.mAttackRange;
        // Captured because inside the anonymous runnable below, this refers to the runnable, while
        // abilityDamage needs the ability itself.
        Ability ability = this;

        mRunnable = new BukkitRunnable() {
            // t counts timer ticks since the combo started, slashes counts stages already begun,
            // mirror flips the arc drawing on each stage and hits counts thrust stages that struck
            // a target.
            int t = 0;
            int slashes = 0;
            boolean mirror = false;
            int hits = 0;
            
            private void slash() {
                // Incremented first, so within this call the value is the number of the current
                // stage: 1 and 2 are thrusts, 3 is the cleave.
                this.slashes++;
                Location loc = player.getLocation().add(0, 1.15, 0);
                World world = loc.getWorld();

                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0, 0, 0.15f, 18, player.getLocation(), 40.);
                ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40.);

                // The third stage gets a heavier, layered set of sounds.
                if (this.slashes >= 3) {
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.9f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1, 1.4f);
                    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 1.15f);
                    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.45f);
                } else {
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.8f);
                    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.65f);
                }

                Vector dir = player.getEyeLocation().getDirection().normalize();

                boolean hit = false;

                if (this.slashes != 3) {
                    // Single-target slash: step forward in half blocks and hit the first valid target
                    Location l = player.getLocation().add(0, 1.1, 0);
                    // range * 2 half-block steps cover the weapon's attack range; for a range of 3
                    // that is six steps reaching 3 blocks out. Each step checks a one-block cube
                    // around the point.
                    for (int i = 0; i < range * 2; i++) {
                        l.add(dir.clone().multiply(0.5));
                        for (Entity e : l.getWorld().getNearbyEntities(l, 0.5, 0.5, 0.5)) {
                            if (!Utils.canBeDamaged(player, e)) continue;
                            // The cast relies on canBeDamaged passing only LivingEntity instances;
                            // any other entity would throw ClassCastException here.
                            LivingEntity entity = (LivingEntity) e;

                            data.abilityDamage(weapon, new double[]{1.5, 0}, entity, 2, 0.02, false, 0, ability);
                            this.hits++;
                            hit = true;
                            world.playSound(entity.getLocation(), Sound.ITEM_TRIDENT_HIT, 1, 0.75f);
                            // Only the first damageable entity at a step is hit, and the hit flag
                            // then also ends the outer stepping loop.
                            break;
                        }
                        if (hit) break;
                    }
                    
                } else {

                    // Level 2 adds 5% per thrust that landed; with both thrusts hitting, hits is 2
                    // and the cleave multiplier becomes 0.5 + 0.10 = 0.6.
                    final double bonus = Multislash.this.mUpgradeLevel >= 2 ? this.hits * 0.05 : 0;

                    // Final cleave: hits every valid target in a cone in front of the player
                    int targets = 0;
                    // The search box reaches range horizontally and 5 blocks vertically around the
                    // player's feet. The dot product then keeps targets whose direction from chest
                    // height is within about 66 degrees of the view direction, since the cosine of
                    // that angle is 0.4.
                    for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
                        if (Utils.canBeDamaged(player, e)) {
                            Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                            if (dir.dot(toMobVector) > 0.4) {
                                LivingEntity le = (LivingEntity) e;
                                data.abilityDamage(weapon, new double[]{0.5 + bonus, 0}, le, 2, 0.02, false, 0, 0, ability);
                                hit = true;
                                targets++;
                            }
                        }
                    }

                    // From level 1, a cleave that hits exactly one target refunds 20% of the mana cost.
                    if (Multislash.this.mUpgradeLevel >= 1 && targets == 1) {
                        // With the base cost of 6 this returns 1.2 mana.
                        data.updateMana(mManaCost * 0.2);
                    }

                    if (hit) {
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_HIT, 1, 0.75f);
                    }

                }

                // Draws the slash arc over two ticks. d starts at 30 and each tick covers 60
                // degrees in 5-degree steps: tick one draws 30 to 85, tick two draws 90 to 145,
                // then d reaches 150 and the task cancels. mir copies mirror now, before it is
                // flipped below, so each arc keeps its own orientation.
                new BukkitRunnable() {
                    double d = 30;
                    boolean mir = mirror;
                    @Override
                    public void run() {
                        // Radii run range - 1, range - 0.5 and range, giving a band one block
                        // thick at the weapon's reach.
                        for (double r = range - 1; r < range + 0.5; r += 0.5) {
                            for (double degree = d; degree < d + 60; degree += 5) {
                                double radian1 = FastMath.toRadians(degree);
                                Vector vec = new Vector(FastMath.cos(radian1) * r, 0, FastMath.sin(radian1) * r);
                                // Each point is tilted around Z (120 degrees when mirrored,
                                // otherwise 21 for the cleave and 50 for thrusts), then pitched
                                // and yawed to match the view captured in loc at the start of this
                                // stage.
                                if (mir) vec = VectorUtils.rotateZAxis(vec, 120);
                                else vec = VectorUtils.rotateZAxis(vec, slashes == 3 ? 21 : 50);
                                vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                                vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                                Location l = loc.clone().add(vec);
                                ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40.);
                                ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 0.1f, 1, l, 40.);
                                // Soul fire marks the outer two rings, and on the cleave the
                                // outermost ring also gets explosion puffs.
                                if (r >= range - 0.5) {
                                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.015f, 0.015f, 0.015f, 0, 1, l, 40.);
                                    if (r >= range && slashes == 3) ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0f, 1, l, 40.);
                                }
                            }
                        }
                        d += 60;
                        if (d >= 150) {
                            cancel();
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);

                // Alternates so stage 1 and the cleave draw unmirrored and stage 2 draws mirrored.
                this.mirror = !this.mirror;
                
                if (this.slashes >= 3) {
                    // Stopping the timer and clearing mRunnable here means a later cast event
                    // finds nothing to cancel.
                    this.cancel();
                    mRunnable = null;

                    if (Multislash.this.mUpgradeLevel >= 3) {
                        // Level 3 grants the status for 60 ticks, which is 3 seconds at 20 ticks
                        // per second; run() is called directly after setting the time and owner.
                        TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.MULTISLASH_DAMAGE_BONUS);
                        status.mTime = 20 * 3;
                        status.mEntity = player;
                        status.run();
                    }
                }
            }

            public void run() {
                // First two slashes every 4 ticks, the final cleave from tick 13 on
                if (slashes < 2 && t % 4 == 0) {
                    slash();
                } else if (slashes >= 2 && t >= 13) {
                    slash();
                }
                t++;
            }
        };

        // Starts immediately and repeats every tick; the cooldown below is applied at once rather
        // than when the combo ends.
        mRunnable.runTaskTimer(mPlugin, 0, 1);

        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        // The three upgrades line up with the level checks in slash(): refund at level 1, per-hit
        // cleave bonus at level 2, timed status at level 3.
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("If the final slash hits only 1 target, you are refunded 20% of Multislash's mana cost.", 1);
        upgrades.addUpgrade("The final slash deals 5% more damage per previous slash that hit an enemy", 1);
        upgrades.addUpgrade("After the final slash, increases the melee damage of your next basic attack hit by 15% for 3 seconds. If using your Alternate Slash, " +
                "the damage is increased by 5% per enemy hit by the final slash.", 1);
        return upgrades;
    }
    
}
