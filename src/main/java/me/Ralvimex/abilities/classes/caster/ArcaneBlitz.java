/*
 * Mage catalyst ability that ray-casts from the player's eyes for a damageable entity, runs a
 * channel timer shown on a boss bar, and when the channel fills fires three homing bolts at that
 * entity two ticks apart. cast() finds the target, builds the bar, stores the channel task in
 * mRunnable and then puts the ability on cooldown. Casting another ability or changing the held
 * item cancels that task, and its cancel() override gives back mana, the charge and the cooldown.
 * Each bolt is its own repeating task from launchBolt that moves a small box along a steered
 * vector and damages the first damageable living entity it touches.
 */
package me.Ralvimex.abilities.classes.caster;

import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.DamageInfo;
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
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class ArcaneBlitz extends Ability {

    /**
     * Channel task of the charge-up in progress, or null when none is running. It is cleared both
     * on cancel and when the channel completes, so the two event handlers can only interrupt the
     * charge-up, never the bolt volley.
     */
    private BukkitRunnable mRunnable = null;

    public ArcaneBlitz(Core plugin, Player player) {
        super(plugin, player);

        this.mId = "Arcane Blitz";
        this.mName = "Arcane Blitz";
        this.mClass = ClassType.MAGE;
        this.mWeapon = WeaponType.CATALYST;

        this.mManaCost = 6;
        this.mMaxCharges = 4;
        this.mCharges = 4;
        this.mCooldown = 100;
        this.mShortName = "ArBl";

        this.mCastable = true;

        this.mDescription = "Targets an enemy and unleashes 3 Arcane Bolts at them in curvature, locking onto your target and dealing 50% Magical Damage on impact.";
        this.mLore = "Combined with concentration and fury, the Arcanes will tear apart all entities.";
    }

    /**
     * Spawns one bolt that starts half a block behind the player at chest height, flies out in a
     * random direction and then homes in on target on every tick; maxDist only tunes how hard it
     * steers.
     */
    private void launchBolt(LivingEntity target, Player player, PlayerData data, RPGWeapon weapon, double maxDist) {

        // The random angle picks a point on a circle of radius 2 in the horizontal plane. That
        // vector is rotated by 100 about X and by the player's yaw, then rescaled to length 1.5,
        // so the three bolts of a volley fan out differently.
        double radian1 = Math.toRadians(ThreadLocalRandom.current().nextDouble(-45, 225));
        // setY(0) before normalizing keeps the half-block backward offset horizontal, so looking
        // up or down does not move the start point.
        Location loc    = player.getLocation().add(0, 1.2, 0).subtract(player.getLocation().getDirection().setY(0).normalize().multiply(0.5));
        Vector vec      = new Vector(FastMath.cos(radian1) * 2, 0, FastMath.sin(radian1) * 2);
        vec = VectorUtils.rotateXAxis(vec, 100);
        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
        vec = vec.normalize().multiply(1.5);
        Vector finalVec = vec;
        World world = loc.getWorld();

        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.15f);
        world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 1, 1.75f);
        world.playSound(loc, Sound.ENTITY_BLAZE_HURT, 1, 0.75f);

        ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0, 0.15f, 45, player.getLocation(), 40);

        // Closer targets get stronger steering, so the bolt bends in before overshooting. With
        // maxDist 16 the divisor is 20: a distance of 0 gives 0.48, 10 gives 0.28, and 20 or more
        // gives 0.08.
        double arcCurve = 0.08 + Math.max(0, 1 - loc.distance(target.getLocation()) / (maxDist + 4)) * 0.4;

        // Effectively final copies, so the anonymous task below can capture them.
        double finalArcCurve = arcCurve;
        new BukkitRunnable() {
            // Half-extents of 0.5 make a one-block cube centred on the start point. Its centre is
            // the bolt's position, and shift() moves it.
            BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
            int t       = 0;
            // The velocity persists across ticks. Its launch length of 1.5 is cut to 0.75 on the
            // first sub-step, so the random vector only sets the initial heading.
            Vector dir  = finalVec.clone();
            int iterations = 0;

            public void run() {

                t++;

                boolean cancel = false;

                // Three sub-steps per tick, each at most 0.75 blocks, let a bolt cover up to 2.25
                // blocks a tick and 67.5 blocks over its 30 ticks. Collision is checked at every
                // sub-step, so the box never jumps more than 0.75 blocks between checks.
                for(int i = 0; i < 3; i++) {

                    Location l = box.getCenter().toLocation(loc.getWorld());

                    //The bolt expires after 30 ticks
                    if(t > 30) {
                        cancel();
                        break;
                    }

                    // Adds a pull toward the target's location raised one block, scaled by the arc
                    // curve. The bolt bends toward the target while keeping part of its earlier
                    // heading.
                    dir.add(Utils.getDirectionTo(target.getLocation().add(0, 1, 0), l).multiply(finalArcCurve));

                    // Speed cap; without it the repeated pulls would keep growing the vector.
                    if(dir.length() > 0.75) {
                        dir.normalize().multiply(0.75);
                    }

                    ParticleEffect.SPELL_WITCH.display(player, 0.2f, 0.2f, 0.2f, 1, 3, l, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(182, 10, 255), 1.1f),
                            0.15f, 0.15f, 0.15f, 1, 2, l, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(217, 128, 255), 1.1f),
                            0.15f, 0.15f, 0.15f, 1, 3, l, 40);
                    // Any damageable living entity inside the box is hit, not only the chosen
                    // target, and the first one ends the bolt.
                    for(Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
                        LivingEntity entity = (LivingEntity) ent;

                        if(Utils.canBeDamaged(player, entity)) {

                            // Damage is worked out by PlayerData.abilityDamage from the caster's
                            // weapon, these multipliers and the arcane element.
                            DamageInfo info  = new DamageInfo();
                            info.entity      = entity;
                            info.weapon      = weapon;
                            info.multipliers = new double[]{0, 0.5};
                            info.element     = AbilityElement.ARCANE;

                            data.abilityDamage(info);


                            world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.7f);
                            world.playSound(l, Sound.ENTITY_WITHER_HURT, 1.25f, 1.3f);
                            ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 1.15f, 55, l, 40);
                            ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.PURPLE_CONCRETE, (byte) 0), 0, 0, 0, 0.15f, 25, l, 40);
                            ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0, 0.15f, 35, l, 40);

                            // cancel() stops future runs of the task. The flag is still needed to
                            // leave the sub-step loop now, after the box has been shifted once
                            // more.
                            cancel();
                            cancel = true;
                            break;
                        }
                    }

                    box.shift(dir);

                    //Break early if the bolt already hit an enemy
                    if(cancel) {
                        break;
                    }
                }

                if(t >= 100) {
                    cancel();
                }

            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    /**
     * Casting any ability while this one is channelling calls the overridden cancel(), which
     * refunds mana, the charge and the cooldown.
     */
    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {

        if(mRunnable != null) {
            mRunnable.cancel();
        }

        return true;
    }

    /**
     * Switching the held item during the channel interrupts it with the same refund.
     */
    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event) {

        if(mRunnable != null) {
            mRunnable.cancel();
        }

        return true;
    }

    /**
     * Returns an error text when no target is found; otherwise it starts the channel and returns
     * null.
     */
    @Override
    public String cast() {

        //Step forward from the eyes until a damageable entity or a solid block is hit
        Player player         = mPlayer;
        PlayerData data       = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon      = data.getMainWeapon();
        Location loc          = player.getEyeLocation();
        Vector dir            = loc.getDirection().multiply(0.5);
        World world           = loc.getWorld();
        LivingEntity target   = null;

        boolean cancel = false;

        // 32 steps of 0.5 blocks give a 16-block reach, which matches the maxDist of 16 later
        // passed to launchBolt.
        for(int i = 0; i < 32; i++) {
            loc.add(dir);

            // The first entity within half a block of the probe point that canBeDamaged accepts
            // becomes the target.
            for(Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if(Utils.canBeDamaged(player, e)) {
                    target = (LivingEntity) e;
                    cancel = true;
                    break;
                }
            }

            if(cancel) {
                break;
            }

            // Steps back out of the solid block; the ray ends here without a target.
            if(loc.getBlock().getType().isSolid()) {
                loc.subtract(dir);
                break;
            }
        }


        // Returns before the bar, the task or the cooldown are set up, so a miss costs no
        // cooldown.
        if(target == null) {
            return "No target found...";
        }

        BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10, new BarFlag[0]);
        chargeBar.setVisible(true);
        chargeBar.setProgress(0);
        chargeBar.addPlayer(player);

        // Captured here because inside the anonymous task, this refers to the runnable.
        Ability ability = this;

        // The charge length comes from Utils.getScaledChargeTime, using the main weapon and a base
        // of 10.
        ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(weapon, 10), chargeBar);
        // loc was advanced along the ray, so the cast sounds use a fresh eye location.
        loc = player.getEyeLocation();
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1, 0.75f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 0.9f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.5f);

        LivingEntity finalTarget = target;
        mRunnable = new BukkitRunnable() {

            /** On channel cancel.*/
            @Override
            public void cancel() {

                // Every interruption ends here: the two event handlers and the abort check in
                // run(). It stops the task, passes mManaCost to updateMana, adds the charge back
                // and removes the cooldown set at the end of cast().
                super.cancel();

                data.updateMana(mManaCost);
                Location loc = player.getLocation().add(0, 1, 0);
                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.75f);
                loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0.f);
                ParticleEffect.SPELL_WITCH.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
                bar.reset();
                mCharges++;
                mPlugin.mCooldowns.removeCooldown(player, ability);
                mRunnable = null;
            }

            /** Repeat task.*/
            @Override
            public void run() {

                // Aborts with the refund if data.mBody is set, the player went offline, or the
                // target died or was removed.
                if(data.mBody != null || !mPlayer.isOnline() || finalTarget.isDead() || !finalTarget.isValid()) {
                    cancel(); return;
                }

                Location loc = player.getLocation().add(0, 1, 0);
                ParticleEffect.SPELL_WITCH.display(player, 0.5f, 0.5f, 0.5f, 0, 2, loc, 40);
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(103, 2, 181), 1.1f), 0.4f, 0.4f, 0.4f, 1, 2, loc, 40);

                if(bar.nextTick()) {

                    // super.cancel() stops the channel without the refunding override. mRunnable
                    // is cleared so that later casts or item switches cannot refund a completed
                    // cast.
                    super.cancel();
                    bar.reset();
                    mRunnable = null;

                    new BukkitRunnable() {

                        // t starts at 0 and is decremented before the check, so the first bolt
                        // fires on run 1. It is then reset to rate 2, so bolts fire on runs 1, 3
                        // and 5, and the task ends after the third.
                        int t     = 0;
                        int rate  = 2;
                        int casts = 0;

                        @Override
                        public void run() {

                            t--;

                            // Same abort checks as the channel, but this task uses the plain
                            // cancel, so stopping the volley gives nothing back.
                            if(data.mBody != null || !mPlayer.isOnline() || finalTarget.isDead() || !finalTarget.isValid()) {
                                cancel(); return;
                            }

                            if(t <= 0) {
                                t = rate;
                                casts++;
                                // 16 matches the 16-block reach of the targeting ray in cast().
                                launchBolt(finalTarget, player, data, weapon, 16);

                                if(casts >= 3) {
                                    cancel();
                                }
                            }
                        }
                    }.runTaskTimer(mPlugin, 0, 1);
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);

        // The cooldown is set after scheduling; the channel's cancel() removes it again if the
        // charge-up is interrupted.
        putOnCooldown();
        return null;
    }
}
