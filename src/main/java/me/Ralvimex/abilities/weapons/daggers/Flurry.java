/*
 * A dagger ability whose cast starts a repeating task. Each run of the task is one slash that
 * damages every accepted entity inside a forward cone. Each slash also schedules a short visual
 * task that draws an arc of particles, tilted one way or the other in turn. The weapon, range,
 * crit chance and ability damage stat are read once at cast time and used by every slash. The
 * cooldown starts right away, before any slash after the first has run.
 */
package me.Ralvimex.abilities.weapons.daggers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Flurry extends Ability {
    public Flurry(Core plugin, Player player) {
        super(plugin, player);
        mId = "Flurry";
        mName = "Flurry";
        mShortName = "FLU";
        mCooldown = 80;
        mWeapon = WeaponType.DAGGER;
        mCastable = true;
        mManaCost = 3;
        mDescription =
                "Slices your dagger forward quickly 3 times, dealing 90% physical damage each strike in an arc. " + "This has an additional 0.5 attack range.";
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();
        // The ability damage stat is read only once, so changes during the flurry do not affect
        // the later slashes.
        double abilityDamage = data.getStat(Stat.ABILITY_DAMAGE);
        Ability ability = this;
        // Half a block is added to the weapon's attack range. This range sets both the hit box and
        // the radius of the drawn arc.
        double range = weapon.mAttackRange + 0.5;
        double crit = 0.02 + (mUpgradeLevel >= 3 ? 0.05 : 0);
        // The task runs with no delay and then every 3 ticks. Three slashes fall on ticks 0, 3 and
        // 6, and five slashes on ticks 0 through 12.
        new BukkitRunnable() {
            int slashes = 0;
            // This flag flips after each slash. Each visual task takes its own copy of it.
            boolean mirror = false;
            Map<UUID, Integer> hits = new HashMap<>();

            public void run() {
                slashes++;
                // The position is read again on every slash, so the swings follow a player who
                // moves during the flurry.
                Location loc = player.getLocation().add(0, 1.15, 0);
                World world = loc.getWorld();
                ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, player.getLocation(),
                        40);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.35f);
                Vector dir = player.getEyeLocation().getDirection().normalize();
                // The box is centred on the feet and reaches range horizontally and 3 blocks
                // vertically. The cone test below measures from chest height instead. Nothing
                // carries over between slashes, so one target can be hit by every slash.
                for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 3, range)) {
                    if (Utils.canBeDamaged(player, e)) {
                        Vector toMobVector =
                                e.getLocation().toVector().subtract(loc.toVector()).normalize();
                        // Both vectors are unit length, so a dot product above 0.4 keeps targets
                        // within about 66 degrees of the look direction. The target's position is
                        // taken from its feet.
                        if (dir.dot(toMobVector) > 0.4) {
                            LivingEntity le = (LivingEntity) e;
                            data.abilityDamage(weapon, new double[]{0.9, 0}, le, 2, crit, false,
                                    0, abilityDamage, ability);
                            if (mUpgradeLevel >= 2) {
                                TemporaryStatus status = null;
                                // Only a bleed applied by this same player counts as existing. A
                                // bleed from another player leads to a new status being created.
                                for (TemporaryStatus s : mPlugin.mStatusManager.getStatuses(le)) {
                                    if (s.mLinkedStatus == TemporaryStatuses.FLURRY_BLEED && s.mApplier !=
                                            null && s.mApplier.equals(player)) {
                                        status = s;
                                        break;
                                    }
                                }
                                // A new bleed lasts 40 ticks, and each later slash on the same
                                // target adds 20 ticks. Across five slashes, that adds up to 40 +
                                // 4×20 = 120 ticks, less the time already passed.
                                if (status == null) {
                                    status = TemporaryStatuses.FLURRY_BLEED.getStatus();
                                    status.mEntity = le;
                                    status.mTime = 40;
                                    status.mApplier = mPlayer;
                                    status.run();
                                } else {
                                    status.mTime += 20;
                                }
                            }
                        }
                    }

                }
                // The arc task runs every tick with d at 30, 70 and 110. Reaching 150 cancels it,
                // so each slash is drawn over three ticks.
                new BukkitRunnable() {
                    double d = 30;
                    // The current mirror value is copied here because the outer task flips mirror
                    // right after scheduling this one.
                    boolean mir = mirror;

                    public void run() {
                        for (double r = 0.5; r < range; r += 0.5) {
                            // Each run draws a 55-degree band in 5-degree steps, 12 angles per
                            // radius, with radii from 0.5 up to just under the range.
                            for (double degree = d; degree < d + 60; degree += 5) {
                                double radian1 = Math.toRadians(degree);
                                Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
                                // The flat arc is tilted around Z by 172 or 18 degrees, depending
                                // on the mirror copy. It is then turned by the pitch and yaw that
                                // loc had when the slash started.
                                if (mir) {
                                    vec = VectorUtils.rotateZAxis(vec, 172.0);
                                } else {
                                    vec = VectorUtils.rotateZAxis(vec, 18.0);
                                }
                                vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                                vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                                Location l = loc.clone().add(vec);
                                ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);
                                ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.1f, 1, l, 40);
                                // Only points within the outer 1 block of the range also get
                                // flame.
                                if (r >= range - 1) {
                                    ParticleEffect.FLAME.display(player, 0, 0, 0, 0, 1, l, 40);
                                }
                            }
                        }
                        d += 40;
                        if (d >= 150) {
                            cancel();
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);
                mirror = !mirror;
                // slashes is counted at the start of each run, so the check after the third run
                // (or the fifth from level 1) stops the task.
                if (slashes >= (mUpgradeLevel >= 1 ? 5 : 3)) {
                    cancel();
                    hits.clear();
                }
            }
        }.runTaskTimer(mPlugin, 0, 3);

        // The cooldown begins at cast time, not after the last slash.
        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Increase the amount of slices from 3 to 5.", 1);
        upgrades.addUpgrade("Each slash inflicts 2 seconds of Quick Cuts to the target, " + "dealing 30% physical damage and reducing incoming healing by 40%. If the " + "target already has this, the duration is extended by 1 second.", 2);
        upgrades.addUpgrade("Increase the critical hit rate of each swing by 5%.", 1);
        return upgrades;
    }
}
