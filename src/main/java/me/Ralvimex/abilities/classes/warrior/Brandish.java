/*
 * Performs a frontal cleave around the caster. Each damageable entity in a box around the caster
 * whose direction from chest height lies in a cone ahead of the view takes 115% physical damage
 * through PlayerData. If anything is hit, the caster gets one BRANDISH_DAMAGE status per cast. A
 * three-tick BukkitRunnable then sweeps a tilted arc of particles in front of the caster.
 * Separately, from upgrade 2 each melee hit reported to onPlayerAbilityDamage shortens this
 * ability's remaining cooldown.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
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

public class Brandish extends Ability {

    public Brandish(Core plugin, Player player) {
        super(plugin, player);

        mId = "Brandish";
        mName = "Brandish";
        mShortName = "BRAND";
        mClass = ClassType.WARRIOR;
        mManaCost = 5;
        mCooldown = 200;
        mCastable = true;
        mDescription = "Swings your weapon in a wide diagonal cleave dealing 115% physical damage. Successfully hitting a target will grant you 20% melee damage for 3 seconds.";
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        // From upgrade 2, each melee damage event subtracts the weapon's attack speed time from
        // the cooldown, so a weapon with attack speed time 10 takes 10 off. Non-melee events and
        // lower upgrade levels leave the cooldown alone.
        if(mUpgradeLevel >= 2 && event.isMelee()) {
            RPGWeapon weapon = event.getWeapon();
            mPlugin.mCooldowns.updateCooldown(mPlayer, this, -weapon.getAttackSpeedTime());
        }
        return true;
    }
    @Override
    public String cast() {
        Player player = mPlayer;

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();

        // Chest height, 1.15 above the feet, is the origin for the cone test and for the swing
        // arc, while the two opening particle bursts use the feet position.
        Location loc = player.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.75f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);
        Vector dir = player.getEyeLocation().getDirection().normalize();
        // The reach is one block past the weapon's attack range, so an attack range of 3 searches
        // 4 blocks in every direction, vertical included.
        double range = weapon.mAttackRange + 1;
        boolean hit = false;
        for(Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, range, range)) {
            if(Utils.canBeDamaged(player, e)) {
                // The vector runs from chest height to the target's feet and is normalised, so
                // only its angle matters. A dot product above 0.2 means the target lies within
                // about 78 degrees of the view direction, pitch included.
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                if (dir.dot(toMobVector) > 0.2) {
                    // This cast relies on canBeDamaged passing only living entities.
                    LivingEntity le = (LivingEntity) e;
                    data.abilityPhysicalDamage(weapon, 1.15, le);
                    hit = true;
                    Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 12, l, 40);
                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 20, l, 40);
                }
            }
        }
        if(hit) {
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 1.15f);
            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.9f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.5f);
            // The buff is added once per cast, however many targets were struck. Its mTime is 60,
            // or 120 from upgrade 3, and its level is 1, or 2 from upgrade 1.
            TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.BRANDISH_DAMAGE);
            status.mEntity = player;
            status.mTime = 20 * (mUpgradeLevel >= 3 ? 6 : 3);
            status.mLevel = (mUpgradeLevel >= 1 ? 2 : 1);
            status.run();
        }
        new BukkitRunnable() {
            // d is the start angle of this tick's 45-degree slice. The three ticks draw 30 to 75,
            // 75 to 120 and 120 to 165 degrees, after which d is 165 and the task cancels.
            double d = 30;
            @Override
            public void run() {
                for(double r = 1; r < range; r += 0.5) {
                    for(double degree = d; degree < d + 45; degree += 5) {
                        double radian1 = Math.toRadians(degree);
                        Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
                        // The flat arc is tilted 217 degrees about Z to give the diagonal swing,
                        // then turned by the cast-time pitch and yaw held in loc.
                        vec = VectorUtils.rotateZAxis(vec, 217);
                        vec =  VectorUtils.rotateXAxis(vec, -loc.getPitch());
                        vec =  VectorUtils.rotateYAxis(vec, loc.getYaw());
                        Location l = loc.clone().add(vec);
                        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);
                        ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.025f, 1, l, 40);
                        // The outermost rings get an extra explosion puff. With a range of 4,
                        // these are the rings at radius 3 and 3.5.
                        if(r >= range - 1) {
                            ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.015f, 1, l, 40);
                        }
                    }
                }
                d += 45;
                if(d >= 150) {
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
        putOnCooldown();

        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Brandish now grants 35% melee damage instead.", 1);
        upgrades.addUpgrade("Melee attacks reduce the cooldown of Brandish by the weapon's attack speed time.", 2);
        upgrades.addUpgrade("Increases the duration of the buff to 6 seconds.", 1);
        return upgrades;
    }

}
