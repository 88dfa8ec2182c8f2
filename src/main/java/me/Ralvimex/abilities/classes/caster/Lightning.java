/*
 * Implements a channelled mage strike. cast() traces the player's gaze to fix a strike point, puts
 * the ability on cooldown and starts a per-tick task that fills a boss-bar charge meter. When the
 * meter completes, the task strikes that point with particles, sounds and damage to every
 * damageable entity nearby, and with the second upgrade it also stuns them. The task is held in
 * mRunnable so that onAbilityCast and onItemHeld can interrupt it. Its overridden cancel gives
 * back the mana, a charge and the cooldown, while the successful path ends through super.cancel()
 * to skip that give-back.
 */
package me.Ralvimex.abilities.classes.caster;

import java.util.Collection;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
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
import org.bukkit.util.Vector;

public class Lightning extends Ability {

    /**
     * Holds the channel task while it runs and is set back to null when it ends by either path, so
     * the event hooks only interrupt a live channel.
     */
    private BukkitRunnable mRunnable = null;

    public Lightning(Core plugin, Player player) {
        super(plugin, player);
        mId = "Lightning";
        mName = "Lightning";
        mShortName = "LIGHTN";
        mClass = ClassType.MAGE;
        mManaCost = 8;
        mCooldown = 200;
        mCastable = true;
        mDescription = "After channeling for 1.5 seconds, summons a lighting " +
                "strike at the location you're looking at, dealing 300% " +
                "magical damage to the target hit. If this skill hits multiple " +
                "targets within 4 blocks its deals 150% magical damage to those " +
                "targets instead.";
        mNote = "Casting a different ability during this time will cancel this, and refund the mana cost and the cooldown.";
    }

    @Override
    public void refreshAbilityProperties() {
        // The first upgrade raises the maximum to two charges; both branches also refill mCharges
        // to the new maximum.
        if(mUpgradeLevel >= 1) {
            mMaxCharges = 2;
            mCharges = 2;
        } else {
            mMaxCharges = 1;
            mCharges = 1;
        }
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        // Any ability cast event interrupts a live channel, which runs the give-back in the task's
        // overridden cancel.
        if(mRunnable != null) mRunnable.cancel();
        return true;
    }

    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event) {
        // Switching the held item interrupts the channel the same way.
        if(mRunnable != null) mRunnable.cancel();
        return true;
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();

        // getEyeLocation returns a fresh Location, so the trace can move loc in place; the final
        // loc becomes the fixed strike point that the task captures, so later aiming does not move
        // it.
        Location loc = player.getEyeLocation();
        Vector dir = loc.getDirection().multiply(0.5);
        World world = loc.getWorld();

        boolean cancel = false;


        // Up to 24 steps of 0.5 blocks, at most 12 blocks. The trace stops on the first step whose
        // half-block box holds a damageable entity, leaving loc there, or steps back out of the
        // first solid block so the strike lands just in front of it.
        for(int i = 0; i < 24; i++) {
            loc.add(dir);

            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.1f), 0.1f, 0.1f, 0.1f, 1, 2, loc, player);
            ParticleEffect.FIREWORKS_SPARK.display(player, 0.1f, 0.1f, 0.1f, 0.025f, 2, loc, 40);

            for(Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if (Utils.canBeDamaged(player, e)) {
                    cancel = true;
                    break;
                }
            }

            if(cancel) break;

            if(loc.getBlock().getType().isSolid()) {
                loc.subtract(dir);
                break;
            }
        }


        BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" +
                Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10);
        chargeBar.setVisible(true);
        chargeBar.setProgress(0);
        chargeBar.addPlayer(player);
        Ability ability = this;
        // The base charge time is 30 ticks, 1.5 seconds at 20 ticks per second, scaled by the
        // weapon through getScaledChargeTime.
        ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(weapon, 30), chargeBar);
        // Critical chance is 0.02 normally and 0.22 with the third upgrade.
        double crit = 0.02 + (mUpgradeLevel >= 3 ? 0.2 : 0);
        mRunnable = new BukkitRunnable() {
            int t = 0;
            // Interrupt path, called by the event hooks or by run() itself. After stopping the
            // task it calls updateMana with the mana cost, adds back a charge and removes the
            // cooldown that cast() applied up front.
            public void cancel() {
                super.cancel();
                data.updateMana(mManaCost);
                Location loc = player.getLocation().add(0, 1, 0);
                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.75f);
                loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0f);
                ParticleEffect.FIREWORKS_SPARK.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 10, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
                bar.reset();
                mCharges++;
                mPlugin.mCooldowns.removeCooldown(player, ability);
                mRunnable = null;
            }
            public void run() {
                t++;
                // The channel breaks when data.mBody is set or the caster goes offline, taking the
                // interrupt path.
                if(data.mBody != null || !mPlayer.isOnline()) {
                    cancel();
                    return;
                }
                Location ploc = player.getLocation();
                // The charging sound plays on even ticks only, so every other tick.
                if(t % 2 == 0) world.playSound(ploc, Sound.UI_TOAST_IN, 1, 0.8f);

                ParticleEffect.FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.065f, 1, ploc.clone().add(0, 1, 0), 40);
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.15f), 0.4f, 0.4f, 0.4f, 1, 2, ploc.clone().add(0, 1, 0), 40);
                // Completion path: super.cancel() stops the task without the give-back override,
                // and clearing mRunnable keeps a later item switch or cast from giving back an
                // ability that already fired.
                if(bar.nextTick()) {
                    super.cancel();
                    bar.reset();
                    mRunnable = null;

                    Location l = loc.clone();
                    // Draws a column rising 24 half-block steps, 12 blocks, above the strike
                    // point.
                    for(int i = 0; i < 24; i++) {
                        l.add(0, 0.5, 0);
                        ParticleEffect.FLAME.display(player, 0.25f, 0.25f, 0.25f, 0.065f, 3, l, 40);
                        ParticleEffect.FIREWORKS_SPARK.display(player, 0.25f, 0.25f, 0.25f, 0.075f, 3, l, 40);
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.15f), 0.3f, 0.3f, 0.3f, 1, 5, l, 40);
                    }

                    ParticleEffect.FIREWORKS_SPARK.display(player, 0f, 0f, 0f, 0.275f, 120, loc, 40);
                    ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 70, loc, 40);
                    ParticleEffect.FLAME.display(player, 0f, 0f, 0f, 0.225f, 70, loc, 40);
                    world.playSound(loc, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.5f, 1);
                    world.playSound(loc, Sound.BLOCK_END_PORTAL_SPAWN, 1.5f, 2);
                    world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.75f);
                    world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.75f);
                    // The box reaches 4 blocks each way from the strike point, an 8-block cube.
                    // targetCount is taken before any damage is dealt, so every target in one
                    // strike gets the same multiplier.
                    Collection<Entity> entities = loc.getWorld().getNearbyEntities(loc, 4, 4, 4);
                    long targetCount = entities.stream().filter(e -> Utils.canBeDamaged(player, e)).count();
                    for(Entity entity : entities) {

                        if(Utils.canBeDamaged(player, entity)) {
                            LivingEntity le = (LivingEntity) entity;

                            // targetCount counts only the damageable entities in the box.
                            // Damage is 300% only when the box holds exactly one target, and any
                            // second target drops each target to 150%.
                            if(targetCount == 1) data.abilityDamage(weapon, new double[]{0,3}, le, 2, crit, false);
                            else data.abilityDamage(weapon, new double[]{0, 1.5}, le, 2, crit, false);

                            EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                            // The stun is granted by the second upgrade
                            if(eData != null && mUpgradeLevel >= 2) {
                                TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.LIGHTNING_STUN);
                                status.mStun = true;
                                // 10 ticks is the half-second stun named in the second upgrade.
                                status.mTime = 10;
                                status.mEntity = le;
                                status.mApplier = mPlayer;
                                status.run();
                            }
                        }
                    }
                }
            }
        };
        // Runs every tick starting at once; the cooldown is applied now, at cast time, not when
        // the strike lands.
        mRunnable.runTaskTimer(mPlugin, 0, 1);

        putOnCooldown();

        // Returns no message; Barrier uses the string return for its refusal text.
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        // The three entries line up, in order, with the mUpgradeLevel checks for levels 1, 2 and 3
        // in this class.
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Gain a second charge of Lightning.", 1);
        upgrades.addUpgrade("Targets hit by Lightning get stunned for 0.5 seconds.", 2);
        upgrades.addUpgrade("Lightning has an extra 20% Critical Strike Chance.", 1);
        return upgrades;
    }
}
