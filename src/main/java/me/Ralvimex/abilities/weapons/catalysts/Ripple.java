/*
 * Casting starts a ring that expands from the caster by 0.4 blocks per tick and damages each enemy
 * once as its one-block-thick edge passes; ripple() builds both that ring and the smaller
 * secondary rings. The main ring is kept in mRunnable until it reaches its range or the caster
 * recasts, and either way its overridden cancel() detonates along the current edge. From upgrade
 * levels 1 to 3 that detonation also knocks enemies away, spawns a secondary ring on each enemy
 * hit, and trims the cooldown per enemy. Secondary rings stop through the plain BukkitRunnable
 * cancel, so they never detonate or touch mRunnable.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Ripple extends Ability {
    private Map<LivingEntity, Integer> mHits = new HashMap<>();
    /**
     * The main ring while it expands; null before any cast and once the ring has detonated.
     */
    private BukkitRunnable mRunnable = null;

    public Ripple(Core plugin, Player player) {
        super(plugin, player);

        mId = "Ripple";
        mName = "Ripple";
        mShortName = "RIP";
        mCooldown = 220;
        mWeapon = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 7;
        mDescription = "Forcefully disperses the mana around you in a Ripple effect that expands out in a ring, dealing 75% magical damage. Upon recasting or expiration of the ring, enemies near the edge of the ring will take 120% magical damage.";
    }

    @Override
    public boolean onAbilityRecast() {
        // Cancelling runs the overridden cancel(), so a recast detonates the ring early at
        // whatever radius it has reached; returns false when no ring is active.
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
            return true;
        } else return false;
    }

    /**
     * l is the ring centre; excluded is an entity this ring must never hit (the enemy a secondary
     * ring spawns on); damage is the multiplier for edge hits; number is 1 for the main ring and
     * above 1 for secondary rings; range is the radius at which the ring stops.
     */
    private BukkitRunnable ripple(Location l, PlayerData data, RPGWeapon weapon, LivingEntity excluded, double damage, int number, double range) {
        Player player = mPlayer;
        // Only secondary rings play this burst here; cast() plays its own burst for the main ring.
        if (number > 1)
            ParticleEffect.END_ROD.display(0, 0, 0, 0.175F, 20, l, 40);
        l.getWorld().playSound(l, Sound.ENTITY_SHULKER_SHOOT, 1.25f, 1.5f);
        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75F, 60, l, 40);
        ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.125F, 40, l, 40);
        // Entities already struck by this ring's edge; each ring, main or secondary, has its own
        // list, so one enemy can be hit by several rings.
        List<LivingEntity> hit = new ArrayList<>();
        if (excluded != null) hit.add(excluded);
        // Captured so the nested runnable can pass this ability to the cooldown manager.
        Ability abil = this;
        return new BukkitRunnable() {
            // A copy of the centre that belongs to this ring alone, since the particle loops move
            // it out and back on every step.
            Location loc = l.clone().add(0, number > 1 ? 0.2D : 0, 0);
            double radius = 0.0D;
            @Override
            public void cancel() {
                super.cancel();
                mRunnable = null;
                World world = loc.getWorld();
                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.85f);
                world.playSound(loc, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 1.25f, 1.4f);
                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.3f);
                world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.9f);
                // Clearing lets the detonation hit enemies that the expanding edge already struck.
                hit.clear();
                // 30 points, one every 12 degrees; each offset is added and then subtracted so loc
                // returns to the centre.
                for (double i = 0; i < 360; i += 12) {
                    double radian1 = FastMath.toRadians(i);
                    loc.add(FastMath.cos(radian1) * radius, 0.1, FastMath.sin(radian1) * radius);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.165F, 10, loc, 40.0);
                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.175F, 20, loc, 40.0);
                    loc.subtract(FastMath.cos(radian1) * radius, 0.1, FastMath.sin(radian1) * radius);
                }
                // The search box is 3 blocks wider than the ring; the sphere test below narrows it
                // to a band from radius - 1.5 to radius + 1.5, e.g. 8.5 to 11.5 blocks for a ring
                // detonating at 10, and while radius is at most 1 anything in the box counts.
                for (Entity e : loc.getWorld().getNearbyEntities(loc, radius + 3 , 3, radius + 3)) {
                    if (Utils.canBeDamaged(player, e)) {
                        LivingEntity le = (LivingEntity) e;
                        Vector leVector = le.getLocation().toVector();
                        Vector locVector = loc.toVector();
                        if ((radius <= 1 || leVector.isInSphere(locVector, radius + 1.5D) && !leVector.isInSphere(locVector, radius - 1.5D)) && !hit.contains(le)) {
                            hit.add(le);
                            data.abilityMagicalDamage(weapon, 1.20, le);
                            if (mUpgradeLevel >= 1) {
                                Utils.KnockAway(loc, le, 0.125f, 0.35f);
                                if (mUpgradeLevel >= 2) {
                                    // Each secondary ring centres on the hit enemy, excludes it,
                                    // deals 0.35 on its edge and stops at radius 5 after 13 ticks;
                                    // it never detonates, so hits do not chain, and because it is
                                    // not stored in mRunnable a recast cannot stop it.
                                    ripple(le.getLocation().add(0, 0.25D, 0), data, weapon, le, 0.35D, 2, 5D).runTaskTimer(mPlugin, 0L, 1L);
                                    if (mUpgradeLevel >= 3)
                                        mPlugin.mCooldowns.updateCooldown(player, abil, -10);
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void run() {
                // At 0.4 per tick the main ring, with range 10, runs about 25 ticks.
                radius += 0.4D;
                for (double i = 0; i < 360; i += 12) {
                    double radian1 = FastMath.toRadians(i);
                    loc.add(FastMath.cos(radian1) * radius, 0.1, FastMath.sin(radian1) * radius);
                    if (number > 1) {
                        Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.15D, 0.15D, 0.15D, loc, 1);
                        Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.15D, 0.15D, 0.15D, loc, 1);
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.1F, 0.1F, 0.1F, 1F, 1, loc, 40.0);
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.1F, 0.1F, 0.1F, 1F, 1, loc, 40.0);
                    } else {
                        Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3D, 0.6D, 0.3D, loc, 2);
                        Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3D, 0.6D, 0.3D, loc, 2);
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.175F, 0.175F, 0.175F, 1F, 1, loc, 40.0);
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.175F, 0.175F, 0.175F, 1F, 1, loc, 40.0);
                    }
                    loc.subtract(FastMath.cos(radian1) * radius, 0.1, FastMath.sin(radian1) * radius);
                }
                for (Entity e : loc.getWorld().getNearbyEntities(loc, radius , 3, radius)) {
                    if (Utils.canBeDamaged(player, e)) {
                        LivingEntity le = (LivingEntity) e;
                        Vector leVector = le.getLocation().toVector();
                        Vector locVector = loc.toVector();
                        // A one-block shell: distance at most radius and more than radius - 1, so
                        // at radius 4 an enemy 3.5 blocks away is hit but one 2.8 blocks away is
                        // not. The shell advances 0.4 per tick, less than its thickness, so an
                        // enemy standing still cannot slip between two ticks.
                        if ((radius <= 1 || leVector.isInSphere(locVector, radius) && !leVector.isInSphere(locVector, radius - 1.0D)) && !hit.contains(le)) {
                            hit.add(le);
                            data.abilityMagicalDamage(weapon, damage, le);
                        }
                    }
                }
                // Secondary ripples end quietly; the main ring explodes through cancel()
                if (radius >= range)
                    if (number > 1)
                        super.cancel();
                    else
                        cancel();
            }
        };
    }

    @Override
    public String cast() {
        mHits.clear();
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();
        // The ring is centred on the caster's position at cast time and does not follow them
        // afterwards.
        Location loc = player.getLocation();
        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.25f, 1.5f);
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.4f);
        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75F, 60, loc, 40);
        ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.125F, 40, loc, 40);
        ParticleEffect.END_ROD.display(player, 0, 0, 0, 0.175F, 50, loc, 40);
        // Main ring: nothing excluded, 0.75 on the edge, range 10; it is stored before starting so
        // a recast can find it.
        mRunnable = ripple(loc, data, weapon,null, 0.75, 1, 10D);
        mRunnable.runTaskTimer(mPlugin, 0L, 1L);
        // The cooldown starts at cast time, while the ring is still expanding.
        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);

        // Entries follow the order of the level checks in cancel(): knockback from level 1,
        // secondary rings from level 2, cooldown cut from level 3.
        upgrades.addUpgrade("Enemies hit by the ring explosion get fairly knocked back.", 1);
        upgrades.addUpgrade("Enemies hit by the ring explosion spawn a second Ripple at their location that deals 35% magical damage when the ring intersects an enemy, but has reduced range.", 2);
        upgrades.addUpgrade("For each enemy hit by the Ripple ring explosion, the cooldown is reduced by 0.5 seconds.", 1);

        return upgrades;
    }
}
