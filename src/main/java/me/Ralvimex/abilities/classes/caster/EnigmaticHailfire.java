/*
 * Implements a mage catalyst ability that charges for a scaled time and then fires a stream of
 * homing bolts. cast() shows a boss bar, plays an expanding particle ring and starts a per-tick
 * charge task stored in mRunnable. While that task is live, onAbilityCast and onItemHeld cancel
 * it, and its overridden cancel() gives back mana, the charge and the cooldown. When the ChargeBar
 * reports completion, the task stops itself without that refund, clears mRunnable and starts a
 * firing task that calls launchBolt every two ticks until the bar runs down. Each bolt is its own
 * task: it steers toward a ray-traced point and damages the first enemy its box touches.
 */
package me.Ralvimex.abilities.classes.caster;

import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class EnigmaticHailfire extends Ability {
    /**
     * Holds the charge task only while charging is in progress. It is set back to null both on
     * cancellation and when the charge completes, so the two event handlers never reach the firing
     * phase.
     */
    private BukkitRunnable mRunnable = null;
    
    public EnigmaticHailfire(Core plugin, Player player) {
        super(plugin, player);
        mId = "Enigmatic Hailfire";
        mName = "Enigmatic Hailfire";
        mClass = ClassType.MAGE;
        mWeapon = WeaponType.CATALYST;
        mManaCost = 40;
        mCooldown = 400;
        mShortName = "EnigHail";
        mCastable = true;
        mVisible = false;
        mDescription = "Channels a hurricane of Arcane bolts for 2 seconds, then unleashes them all in rapid succession, each dealing 70% Magical Damage to enemies hit.";
        mLore = "The Leylines of Sira contain concentrated, unstable mana that if untreated, could flatten entire cities. And there are very few spells in the world that can come close to representing its power.";
    }
    
    /**
     * Fires one bolt. The start point is 1.2 blocks above the feet and 0.5 blocks behind along the
     * horizontal facing. The launch velocity is a point on a radius-2 arc, rotated by VectorUtils
     * around X by 120 and around Y by the caster's yaw, then scaled to length 1.5, so successive
     * bolts fan out in random directions before homing.
     */
    private void launchBolt(Player player, PlayerData data, RPGWeapon weapon) {
        // Random angle in degrees, drawn from [-45, 225), which is a 270-degree spread.
        double radian1 = Math.toRadians(ThreadLocalRandom.current().nextDouble(-45, 225));
        
        Location loc = player.getLocation().add(0, 1.2, 0);
        // setY(0) flattens the facing before normalizing, so looking up or down does not change
        // the length of the 0.5-block backward offset.
        loc.subtract(player.getLocation().getDirection().setY(0).normalize().multiply(0.5));
        Vector vec = new Vector(FastMath.cos(radian1) * 2, 0, FastMath.sin(radian1) * 2);
        vec = VectorUtils.rotateXAxis(vec, 120);
        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
        vec = vec.normalize().multiply(1.5);
        // finalVec keeps the length-1.5 launch vector for the task below, because vec is
        // reassigned to a random length on the next use.
        Vector finalVec = vec;
        
        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1.15f);
        world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 1f, 1.75f);
        world.playSound(loc, Sound.ENTITY_BLAZE_HURT, 1f, 0.75f);
        
        ParticleEffect.DRAGON_BREATH.display(player, 0f, 0f, 0f, 0.11f, 45, player.getLocation(), 40);
        
        // Keeps the launch direction but gives it a random length in [0, 0.5), which jitters the
        // ray start so that bolts aim at slightly different points.
        vec = vec.normalize().multiply(Math.random() * 0.5);
        Location randLoc = player.getLocation().add(0, 1.25, 0).add(vec);
        
        // Traces up to 16 blocks along the caster's facing with a 0.25 ray size. It ignores fluids
        // and passable blocks, and it counts only entities that Utils.canBeDamaged accepts. The
        // hit point, whether on a block or an entity, becomes the homing target.
        RayTraceResult raytrace = world.rayTrace(randLoc, player.getLocation().getDirection(), 16, FluidCollisionMode.NEVER, true, 0.25, entity -> Utils.canBeDamaged(player, entity));
        // With no hit, the target is the point 16 blocks ahead of randLoc; add() mutates randLoc,
        // which is not read again.
        Location target = raytrace != null ? raytrace.getHitPosition().toLocation(world) : randLoc.add(player.getLocation().getDirection().multiply(16));
        
        new BukkitRunnable() {
            // The bolt is a 1x1x1 box (half-extents 0.5) centred on the launch point, and the same
            // box serves as both its position and the area of the entity overlap query.
            BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
            int t = 0;
            Vector dir = finalVec.clone();
            int iterations = 0;
            
            @Override
            public void run() {
                // t counts ticks. Each tick advances the bolt by up to 3 steps of dir, and the
                // task ends at t >= 100, so a bolt that hits nothing lives 100 ticks and 300
                // steps.
                t++;
                boolean cancel = false;
                for (int i = 0; i < 3; i++) {
                    Location l = box.getCenter().toLocation(loc.getWorld());
                    
                    // Home in on the target during the first ticks
                    if (t <= 15) {
                        // Steering: dir gains a quarter of Utils.getDirectionTo(target, l) and is
                        // capped at length 0.75, below the 1.5 launch length. This only happens
                        // while t <= 15, so the bolt curves in over the first 45 steps and then
                        // flies straight.
                        dir.add(Utils.getDirectionTo(target, l).multiply(0.25));
                        if (dir.length() > 0.75)
                            dir.normalize().multiply(0.75);
                    }
                    
                    ParticleEffect.SPELL_WITCH.display(player, 0.2f, 0.2f, 0.2f, 1f, 3, l, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(103, 2, 181), 1.1f), 0.15f, 0.15f, 0.15f, 1, 2, l, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(217, 128, 255), 1.1f), 0.15f, 0.15f, 0.15f, 1, 3, l, 40);
                    
                    // Only the first living entity in the box that passes Utils.canBeDamaged is
                    // damaged, with a 0.5 multiplier. The code then cancels the task and sets
                    // cancel so the remaining steps of this tick are skipped. Rejected entities do
                    // not stop the bolt.
                    for (Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
                        LivingEntity entity = (LivingEntity) ent;
                        if (!Utils.canBeDamaged(player, entity)) continue;
                        
                        data.abilityMagicalDamage(weapon, 0.5, entity);
                        
                        world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.7f);
                        world.playSound(l, Sound.ENTITY_WITHER_HURT, 1.25f, 1.3f);
                        ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 1.15f, 55, l, 40);
                        ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.PURPLE_GLAZED_TERRACOTTA, (byte) 0), 0f, 0f, 0f, 0.25f, 20, l, 40);
                        ParticleEffect.DRAGON_BREATH.display(player, 0f, 0f, 0f, 0.15f, 35, l, 40);
                        cancel();
                        cancel = true;
                        break;
                    }
                    
                    // The shift comes after the hit test, so each test uses the position where the
                    // particles were just drawn.
                    box.shift(dir);
                    
                    if (cancel) {
                        break;
                    }
                }
                
                // Checked after the step loop, so the hundredth tick still moves and tests three
                // times.
                if (t >= 100) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
    
    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        // Goes through the charge task's overridden cancel(), so an interrupted charge is refunded
        // in full.
        if (mRunnable != null) {
            mRunnable.cancel();
        }
        return true;
    }
    
    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event) {
        if (mRunnable != null) {
            mRunnable.cancel();
        }
        return true;
    }
    
    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();
        Location loc = player.getEyeLocation();
        loc.getDirection().multiply(0.5);
        World world = loc.getWorld();
        BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10);
        chargeBar.setVisible(true);
        chargeBar.setProgress(0);
        chargeBar.addPlayer(player);
        // Charge length comes from Utils.getScaledChargeTime with a base of 60 for this weapon,
        // and the ChargeBar wraps the boss bar created above.
        ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(weapon, 60), chargeBar);
        
        loc = player.getEyeLocation();
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1f, 0.75f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 0.9f);
        world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1f, 0.85f);
        world.playSound(loc, Sound.BLOCK_END_PORTAL_SPAWN, 1f, 0.75f);
        
        // Captures this for the anonymous task, where this would mean the runnable, so that
        // removeCooldown gets the ability.
        Ability ability = this;
        
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 3f, 0f, 0.175f, 175, loc, 40);
        ParticleEffect.DRAGON_BREATH.display(player, 0f, 3f, 0f, 0.175f, 200, loc, 40);
        
        // Expanding ring of particles around the caster
        new BukkitRunnable() {
            // radius grows by 0.66 per ring, and three rings are drawn each tick, each with 36
            // points at 10-degree spacing. The task cancels once radius reaches 5, which happens
            // on the eighth ring (0.66 x 8 = 5.28) during the third tick.
            double radius = 0;
            // The centre is fixed where the caster stood at cast time. Each point is added and
            // then subtracted back, so loc returns to that centre after every point.
            Location loc = player.getLocation();
            
            @Override
            public void run() {
                for (int j = 0; j < 3; j++) {
                    radius += 0.66;
                    for (int i = 0; i < 360; i += 10) {
                        double radian = Math.toRadians(i);
                        
                        loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                        ParticleEffect.REVERSE_PORTAL.display(player, 0.15f, 0.1f, 0.15f, 0.075f, 2, loc, 40);
                        ParticleEffect.DRAGON_BREATH.display(player, 0.15f, 0.1f, 0.15f, 0.05f, 2, loc, 40);
                        ParticleEffect.SMOKE_NORMAL.display(player, 0.15f, 0.1f, 0.15f, 0.05f, 3, loc, 40);
                        loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                    }
                    
                    if (radius >= 5) {
                        cancel();
                        break;
                    }
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
        
        // Charge task. Its cancel() override runs for any interruption, whether from the event
        // handlers or from the mBody/offline check. It hands mManaCost back through
        // data.updateMana, restores one charge, removes the cooldown that putOnCooldown set at the
        // end of cast, and resets the bar.
        mRunnable = new BukkitRunnable() {
            
            @Override
            public void cancel() {
                super.cancel();
                data.updateMana(mManaCost);
                Location loc = player.getLocation().add(0, 1, 0);
                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1f, 0.75f);
                loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 0f);
                ParticleEffect.SPELL_WITCH.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
                bar.reset();
                mCharges++;
                mPlugin.mCooldowns.removeCooldown(player, ability);
                mRunnable = null;
            }
            
            @Override
            public void run() {
                // Ends the charge with the full refund when data.mBody is set or the caster is no
                // longer online.
                if (data.mBody != null || !mPlayer.isOnline()) {
                    cancel();
                    return;
                }
                
                // Taken fresh each tick so the charge particles follow the caster. The firing task
                // captures this same local, so its particles stay where the caster stood when
                // charging completed.
                Location loc = player.getLocation().add(0, 0, 0);
                
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.175f, 15, loc, 40);
                ParticleEffect.SPELL_WITCH.display(player, 0.5f, 0.5f, 0.5f, 0f, 20, loc, 40);
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(103, 2, 181), 1.1f), 0.4f, 0.4f, 0.4f, 1f, 2, loc.clone().add(0, 1, 0), 40);
                
                if (bar.nextTick()) {
                    // Charge complete: stop without refunding and start firing bolts
                    super.cancel();
                    // super.cancel() skips the refund override, and clearing mRunnable keeps the
                    // handlers from refunding a cast whose mana has now been spent.
                    mRunnable = null;
                    // Reuses the bar for the firing phase. setMaxTime(100) and nextTick(100) prime
                    // it for a countdown that the firing task drives with nextTick(-1), ending
                    // once getTime() reaches 0.
                    bar.setMaxTime(100);
                    bar.nextTick(100);
                    new BukkitRunnable() {
                        // t counts down. It drops to -1 on the first tick, which fires and resets
                        // it to rate 2, so bolts go out on ticks 1, 3, 5 and so on.
                        int t = 0;
                        int rate = 2;
                        int casts = 0;
                        
                        @Override
                        public void run() {
                            t--;
                            
                            // Mirrors the charge task's check, but this task's cancel() is not
                            // overridden, so stopping here gives nothing back.
                            if (data.mBody != null || !mPlayer.isOnline()) {
                                cancel();
                                bar.reset();
                                return;
                            }
                            
                            bar.nextTick(-1);
                            if (bar.getTime() <= 0) {
                                cancel();
                                bar.reset();
                                return;
                            }
                            
                            ParticleEffect.SPELL_WITCH.display(player, 0.5f, 0.5f, 0.5f, 0f, 20, loc, 40);
                            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(103, 2, 181), 1.1f), 0.4f, 0.4f, 0.4f, 1f, 2, loc, 40);
                            
                            if (t <= 0) {
                                t = rate;
                                casts++;
                                launchBolt(player, data, weapon);
                                // A second stop after 100 bolts, independent of the bar countdown.
                                if (casts >= 100) {
                                    cancel();
                                    bar.reset();
                                    return;
                                }
                            }
                        }
                    }.runTaskTimer(mPlugin, 0, 1);
                }
            }
        };
        
        mRunnable.runTaskTimer(mPlugin, 0, 1);
        // putOnCooldown runs in this same call, before the charge task's first scheduled tick, so
        // any later cancel removes a cooldown that has already been set.
        putOnCooldown();
        return null;
    }
    
    
}
