/*
 * Scythe ability with a windup. cast slows the player, starts a 13-run particle task held in
 * mRunnable and puts the ability on cooldown; when that task finishes it calls rupture to perform
 * the strike. rupture moves an impact point about one weapon range forward along the look
 * direction, deals physical damage in a box around it, and plays an arc animation, adding a magic
 * explosion at upgrade level 2. onAbilityCast cancels a pending windup on any cast event that is
 * not an auto attack, so the strike does not happen while the cooldown already spent remains.
 */
package me.Ralvimex.abilities.weapons.scythes;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Rupture extends Ability {
    /**
     * This holds the pending windup task, or null when none is running. It is cleared both when
     * the task completes and when onAbilityCast cancels it, so a later cast never cancels a
     * finished task.
     */
    private BukkitRunnable mRunnable;
    public Rupture(Core plugin, Player player) {
        super(plugin, player);
        mId = "Rupture";
        mName = "Rupture";
        mShortName = "RUP";
        mCooldown = 180;
        mWeapon = WeaponType.SCYTHE;
        mCastable = true;
        mManaCost = 6;
        mDescription = "Lose 60% of your total movement speed for 0.65 seconds, and slam your scythe downward dealing damage 150% physical damage to enemies within range. Casting another ability during this brief period will cancel this.";
    }

    private void rupture(Player player, PlayerData data, RPGWeapon weapon) {
        Location loc = player.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.7f);

        Vector dir = player.getEyeLocation().getDirection().normalize();
        double range = weapon.mAttackRange;

        new BukkitRunnable() {
            double d = 30;
            // The clone is taken when the task is built, before the loop below moves loc forward.
            // Without the copy, the arc would be drawn at the impact point, since the first run
            // comes on a later tick.
            Location startLoc = loc.clone();

            @Override
            public void run() {
                // Only the outer band is drawn: radii range - 1 and range - 0.5 for a whole-number
                // range. It runs over three ticks, with d at 30, 70 and 110.
                for (double r = range - 1; r < range; r += 0.5) {
                    for (double degree = d; degree < (d + 60); degree += 5) {
                        double radian1 = Math.toRadians(degree);
                        Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
                        // A -70 degree Z tilt plus a 25 degree pitch offset angles the arc steeply
                        // relative to the cast-time look direction.
                        vec = VectorUtils.rotateZAxis(vec, -70);
                        vec = VectorUtils.rotateXAxis(vec, -startLoc.getPitch() + 25);
                        vec = VectorUtils.rotateYAxis(vec, startLoc.getYaw());
                        Location l = startLoc.clone().add(vec);
                        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.075f, 1, l, 40);
                        ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.075f, 1, l, 40);
                        if (degree % 10 == 0) {
                            ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
                        }
                    }
                }
                d += 40;
                if (d >= 150) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        List<LivingEntity> hit = new ArrayList<LivingEntity>();
        // Move the impact point forward to the end of the weapon's range
        for (int i = 0; i < (range * 3); i++) {
            // The step count rounds up for fractional ranges: range 4 takes 12 steps of 0.3333,
            // about 4.0 blocks, and range 4.2 takes 13 steps, about 4.33 blocks. loc is changed in
            // place, so every later use in this method refers to the impact point.
            loc.add(dir.clone().multiply(0.3333));
        }

        double penetration = mUpgradeLevel >= 1 ? 0.2 : 0;
        // These are half-sizes of the damage box around the impact point: 2 blocks horizontally,
        // or 3 at upgrade level 3, and 4 vertically either way.
        double radius = mUpgradeLevel >= 3 ? 3 : 2;

        for (Entity e : loc.getWorld().getNearbyEntities(loc, radius, 4, radius)) {
            // hit records the damaged targets. Besides guarding against repeats, it decides
            // whether the impact sounds below play.
            if (!hit.contains(e) && Utils.canBeDamaged(player, e)) {
                LivingEntity entity = (LivingEntity) e;

                data.abilityDamage(weapon, new double[] { 1.5, 0 }, entity, 2, 0.02, false, 0, 0, penetration, this);

                Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                ParticleEffect.CRIT_MAGIC.display(0, 0, 0, 0.7f, 20, l, 40);
                hit.add(entity);
            }
        }

        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 1.4f);
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.85f);
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.75f);
        ParticleEffect.EXPLOSION_LARGE.display(player, 0, 0, 0, 0, 1, loc, 40);
        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.7f, 70, loc, 40);
        ParticleEffect.SMOKE_LARGE.display(player, 0, 0, 0, 0.175f, 35, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.15f, 70, loc, 40);

        if(mUpgradeLevel >= 2) {
            // The explosion uses its own 4 by 3 by 4 half-size box and ignores hit, so targets
            // struck physically also take the 0.75 magic damage. It fires even when nothing was
            // hit physically.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 4, 3, 4)) {
                if (Utils.canBeDamaged(player, e)) {
                    LivingEntity le = (LivingEntity) e;
                    data.abilityMagicalDamage(0.75, le);
                }
            }
        }

        // Only physical hits count here; targets of the magic explosion alone do not trigger these
        // sounds.
        if (hit.size() > 0) {
            world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.1f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);
        }
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        if(!event.isAutoAttack()) {
            if (mRunnable != null) {
                mRunnable.cancel();
                mRunnable = null;
            }
        }
        return true;
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();

        // This is 13 ticks of Slowness with amplifier 3, which is Slowness IV, lasting as long as
        // the windup task's 13 runs.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 13, 3));
        World world = player.getWorld();

        Location loc = player.getLocation();
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1.15f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1f, 1.35f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 0.9f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.75f);

        mRunnable = new BukkitRunnable() {
            int t = 0;

            @Override
            public void run() {
                t++;

                Location loc = player.getLocation().add(0, 1, 0);
                ParticleEffect.SMOKE_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 2, loc, 40);
                ParticleEffect.CRIT_MAGIC.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 2, loc, 40);

                // t reaches 13 on the task's 13th run. The task cancels and clears mRunnable
                // before calling rupture, so nothing is left pending once the strike runs.
                if (t >= 13) {
                    cancel();
                    mRunnable = null;

                    rupture(player, data, weapon);
                }
            }
        };

        mRunnable.runTaskTimer(mPlugin, 0, 1);
        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Rupture ignores 20% of physical defense.", 1);
        upgrades.addUpgrade("On impact, create an explosion that deals 75% magic damage damage in a 4 block radius.", 2);
        upgrades.addUpgrade("Increases the range of the Rupture strike by 1 block.", 1);
        return upgrades;
    }
}
