/*
 * Mage ability that, after a short channel shown on a boss bar, teleports the player along their
 * look direction and stops before solid blocks. cast() builds the bar, stores the channel task in
 * mRunnable and then puts the ability on cooldown. Casting another ability or switching held items
 * cancels that task, and its cancel() override gives back mana, the charge and the cooldown.
 * Upgrade level 1 raises the distance from 7 to 9 blocks, level 2 lowers the charge base from 10
 * to 7, and level 3 adds a temporary speed status on arrival.
 */
package me.Ralvimex.abilities.classes.caster;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityCastEvent;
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
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Blink extends Ability {

    /**
     * Channel task while charging, null otherwise. It is cleared on completion, so the handlers
     * cannot refund a finished teleport.
     */
    private BukkitRunnable mRunnable = null;

    public Blink(Core plugin, Player player) {
        super(plugin, player);

        this.mId   = "Blink";
        this.mName = "Blink";
        this.mShortName = "BLINK";

        this.mClass = ClassType.MAGE;

        this.mManaCost = 7;
        this.mCooldown = 200;
        this.mCastable = true;
        this.mDescription = "For 0.5 seconds, focuses your mind and mana on the location in front of you, teleporting you forward 7 blocks.";
        this.mNote = "Casting a different ability or switching hand items during this time will cancel this, and refund the mana cost and the cooldown.";
    }

    /**
     * Burst of sound and particles at chest height, used at the departure point.
     */
    private void particleEffect(Player player) {
        particleEffect(player, player.getLocation().add(0, 1, 0));
    }

    private void particleEffect(Player player, Location loc) {
        loc.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1, 1.15f);
        ParticleEffect.SPELL_WITCH.display(player, 0.4f, 0.4f, 0.4f, 1, 55, loc, 40);
        ParticleEffect.DRAGON_BREATH.display(player, 0.4f, 0.4f, 0.4f, 0.075f, 30, loc, 40);
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.115f, 15, loc, 40);
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {

        if(mRunnable != null) {
            mRunnable.cancel();
        }

        return true;
    }

    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event) {

        if(mRunnable != null) {
            mRunnable.cancel();
        }

        return true;
    }

    @Override
    public String cast() {

        Player player         = mPlayer;
        PlayerData data       = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        World world           = player.getWorld();

        BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10, new BarFlag[0]);
        chargeBar.setVisible(true);
        chargeBar.setProgress(0);
        chargeBar.addPlayer(player);

        Ability ability = this;

        // The base charge of 10 drops to 7 from upgrade level 2 and is then scaled by the main
        // weapon through Utils.getScaledChargeTime.
        ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(data.getMainWeapon(), mUpgradeLevel >= 2 ? 7 : 10), chargeBar);
        world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.1f);

        // Blocks travelled; the probe loop below takes two half-block steps per block.
        int distance = mUpgradeLevel >= 1 ? 9 : 7;

        mRunnable = new BukkitRunnable() {

            int t  = 0;

            /** On channel cancel.*/
            @Override
            public void cancel() {

                // Shared exit for the event handlers and the abort check in run(). It passes
                // mManaCost to updateMana, adds the charge back and removes the cooldown applied
                // at the end of cast().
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

                t++;

                // Aborts with the refund when data.mBody is set or the player is offline.
                if(data.mBody != null || !mPlayer.isOnline()) {
                    cancel(); return;
                }

                Location loc = player.getLocation().add(0, 1, 0);
                ParticleEffect.SPELL_WITCH.display(player, 0.5f, 0.5f, 0.5f, 0, 2, loc, 40);
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(103, 2, 181), 1.1f), 0.4f, 0.4f, 0.4f, 1, 2, loc, 40);

                if(bar.nextTick()) {

                    // super.cancel() stops the completed channel without triggering the refunding
                    // override.
                    super.cancel();
                    bar.reset();
                    mRunnable = null;

                    loc = player.getLocation().add(0, 0.1, 0);
                    // The direction includes pitch, so looking up or down sends the teleport up or
                    // down too.
                    Vector dir = loc.getDirection();

                    // to is a clone of loc, so it keeps the player's yaw and pitch when used as
                    // the teleport target.
                    Location to = loc.clone();
                    particleEffect(player);

                    // Probes the point and four neighbours half a block away on X and Z. On the
                    // first solid hit it steps back one half-block, so the player lands in the
                    // last clear spot; with distance 7 and no obstacle, 14 steps carry the player
                    // 7 blocks.
                    for(int i = 0; i < 2 * distance; i++) {
                        to.add(dir.clone().multiply(0.5));
                        if(to.getBlock().getType().isSolid() ||
                                to.clone().add(0.5, 0, 0).getBlock().getType().isSolid() ||
                                to.clone().add(-0.5, 0, 0).getBlock().getType().isSolid() ||
                                to.clone().add(0, 0, 0.5).getBlock().getType().isSolid() ||
                                to.clone().add(0, 0, -0.5).getBlock().getType().isSolid()) {
                            to.subtract(dir.clone().multiply(0.5));
                            break;
                        }
                    }

                    player.teleport(to);

                    // Level 3 adds BLINK_SPEED with mTime 40, and run() is called directly once
                    // its entity and time are set.
                    if(mUpgradeLevel >= 3) {
                        TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.BLINK_SPEED);
                        status.mEntity = player;
                        status.mTime   = 40;
                        status.run();
                    }

                    // Arrival burst drawn 0.9 above the destination point.
                    particleEffect(player, to.clone().add(0, 0.9, 0));

                    // Draws a trail from the start toward the destination in half-block steps,
                    // lifted 0.9. It stops once within 1 block of to, and the cap of 100 steps
                    // limits the trail to 50 blocks.
                    Vector dir_to = Utils.getDirectionTo(to, loc).multiply(0.5);
                    Location pLoc = loc.clone().add(0, 0.9, 0);
                    for(int i = 0; i < 100; i++) {
                        pLoc.add(dir_to);

                        ParticleEffect.SPELL_WITCH.display(player, 0.225f, 0.4f, 0.225f, 1, 5, pLoc, 40);
                        ParticleEffect.CLOUD.display(player, 0.2f, 0.4f, 0.2f, 0.015f, 1, pLoc, 40);
                        ParticleEffect.REVERSE_PORTAL.display(player, 0.225f, 0.4f, 0.225f, 0.04f, 12, pLoc, 40);

                        if(pLoc.distance(to) < 1) {
                            // Only leaves run(); the task was already stopped above.
                            return;
                        }
                    }
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);

        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {

        // Upgrade texts for this ability; cast() applies their effects through its mUpgradeLevel
        // checks.
        AbilityUpgrade upgrades = new AbilityUpgrade(this);

        upgrades.addUpgrade("Blink now teleports you 9 blocks", 1);
        upgrades.addUpgrade("Blink now has a channel time of 0.35 seconds.", 2);
        upgrades.addUpgrade("On arriving at your destination, you gain 15% Movement Speed for 2 seconds.", 1);

        return upgrades;
    }
}
