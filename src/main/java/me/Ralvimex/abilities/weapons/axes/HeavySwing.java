/*
 * Implements an axe ability that strikes the first damageable entity found along a straight line
 * in front of the player, with extra effects unlocked by upgrade level. cast starts a four-tick
 * particle arc from a snapshot of the start location. It then walks that same location forward in
 * half-block steps until it hits an entity or uses up the weapon's attack range. On a hit it may
 * slow the target, deals damage and shows impact particles; from level 2 it also adds a shockwave
 * that damages nearby entities. The walked location then places the impact sounds.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class HeavySwing extends Ability {

    public HeavySwing(Core plugin, Player player) {
        super(plugin, player);

        this.mId = "Slam";
        this.mName = "Heavy Swing";
        this.mShortName = "HEAV";
        this.mCooldown = 160;
        this.mWeapon = WeaponType.AXE;
        this.mCastable = true;
        this.mManaCost = 6;
        this.mDescription = "Slams your axe onto the targeted enemy with force, dealing 140% physical damage to the target hit.";
    }

    @Override
    public String cast() {
        Player player = this.mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();
        World world = player.getWorld();

        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.0f);
        world.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.65f);
        Location loc = player.getLocation().add(0, 1.1, 0);
        Vector dir = loc.getDirection();

        // Set only when the path finds a target; it decides whether the impact sounds play.
        boolean hit = false;

        // lo is cloned while the task is built, before the path loop below moves loc, so the arc
        // stays where the swing started.
        new BukkitRunnable() {
            Location lo = loc.clone();
            double d = 30;

            @Override
            public void run() {
                // d begins at 30 and advances 30 each tick, while each tick draws a 60-degree
                // slice, so the slices overlap: 30..90, 60..120, 90..150, 120..180. Then d reaches
                // 150 and the task stops after four ticks. Radii run from 1 to 3.5 blocks, with
                // clouds only on the outer two rings (3 and 3.5).
                for(double r = 1; r < 4; r += 0.5) {
                    for(double degree = d; degree < d + 60; degree += 5) {
                        double radian1 = Math.toRadians(degree);
                        Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
                        // Fixed turns of 245 degrees about Z, 25 degrees added to the pitch and 10
                        // to the yaw tilt the arc relative to the player's view instead of leaving
                        // it flat.
                        vec = VectorUtils.rotateZAxis(vec, 245);
                        vec = VectorUtils.rotateXAxis(vec, -lo.getPitch() + 25);
                        vec = VectorUtils.rotateYAxis(vec, lo.getYaw() + 10);

                        Location l = lo.clone().add(vec);

                        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);

                        if(r >= 3) {
                            ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.015f, 1, l, 40);
                        }
                    }
                }

                d += 30;
                if(d >= 150) {
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        //Check entities along a straight path up to the weapon's attack range, to determine if the attack will hit.
        middle: for(int i = 0; i < weapon.mAttackRange*2; i++) {
            // Each step moves loc half a block along the view direction, so attackRange*2 steps
            // cover the attack range; a range of 3, for example, gives 6 steps reaching 3 blocks
            // out. Because loc itself moves, after the loop it marks the hit point or the end of
            // the path.
            loc.add(dir.clone().multiply(0.5));
            // Each step checks a 1-block cube around the current point.
            for(Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if(!Utils.canBeDamaged(player, e))
                    continue;

                LivingEntity entity = (LivingEntity) e;

                // Level 1 and above slows the target with a status of duration value 80 bound to
                // the target; unlike the statuses in the other axe abilities, no applier is set
                // here.
                if(this.mUpgradeLevel >= 1) {
                    EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
                    if(eData != null) {
                        TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.HEAVY_SWING_SLOW);
                        status.mTime = 80;
                        status.mEntity = entity;
                        status.run();
                    }
                }

                // Below level 3, the plain physical damage call; from level 3, the weapon-based one
                // with 20% defense penetration.
                if (this.mUpgradeLevel < 3) {
                    data.abilityPhysicalDamage(1.4, entity);
                } else {
                    data.abilityDamage(weapon, new double[]{1.4, 0}, entity, 2, 0.02, false, 0, 0, 0.2, this);
                }

                ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.175f, 20, loc, 40);
                ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 60, loc, 40);
                ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte)0), 0.1f, 0.1f, 0.1f, 0.2f, 50, loc, 40);

                if(mUpgradeLevel >= 2) {
                    // Shockwave ring: each tick grows the radius by 1 twice and draws a 24-point
                    // ring (15-degree steps) at each radius. Radii 1 and 2 appear on the first
                    // tick and 3 and 4 on the second, when the task cancels. Its own loc field
                    // snapshots the target position and shadows the outer loc.
                    new BukkitRunnable() {
                        double radius = 0;
                        Location loc = entity.getLocation();
                        @Override
                        public void run() {
                            for(int j = 0; j < 2; j++) {
                                radius += 1;
                                for (double i = 0; i < 360; i += 15) {
                                    double radian1 = Math.toRadians(i);
                                    // Adding the offset and then subtracting the same amount
                                    // returns loc to the centre for the next point, without a
                                    // clone per point.
                                    loc.add(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
                                    ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.15f, 2, loc, 40);
                                    ParticleEffect.SMOKE_NORMAL.display(player, 0.05f, 0.05f, 0.05f, 0.1f, 3, loc, 40);
                                    loc.subtract(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
                                }
                            }
                            if(radius >= 4) {
                                cancel();
                            }
                        }
                    }.runTaskTimer(Core.getInstance(), 0, 1);
                    // Shockwave damage lands at once rather than with the ring animation. It goes
                    // to every damageable entity except the main target inside a box reaching 4
                    // blocks each way from the target.
                    for(Entity near : loc.getWorld().getNearbyEntities(entity.getLocation(), 4, 4, 4)) {
                        if(near != entity && Utils.canBeDamaged(player, near)) {
                            data.abilityPhysicalDamage(0.8, (LivingEntity) near);
                        }
                    }
                }

                // Breaking the labelled outer loop ends the search at the first target, so only
                // one entity takes the direct hit.
                hit = true;
                break middle;
            }
        }

        if(hit) {
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.75f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.7f);
            world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 1.25f, 1f);
        }

        // The cooldown applies whether or not anything was hit; cast always returns null.
        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);

        upgrades.addUpgrade("Reduces the total movement speed of the enemy hit by 30% for 4 seconds.", 1);
        upgrades.addUpgrade("Creates a shockwave where you struck your enemy, dealing 80% physical damage to all other enemies within 4 blocks.", 2);
        upgrades.addUpgrade("Heavy Swing ignores 20% of the target’s physical defense.", 1);

        return upgrades;
    }

}
