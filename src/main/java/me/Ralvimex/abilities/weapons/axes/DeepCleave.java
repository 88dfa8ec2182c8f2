/*
 * Implements an axe ability that damages every damageable entity in a forward cone around the
 * player. It also applies a bleed status whose tier follows the upgrade level, and draws a
 * sweeping particle arc. cast does the hit test, damage and status application at once. It then
 * hands the visuals to a repeating task that runs for four ticks, and only then starts the
 * cooldown. The constructor fixes the ability's identity, cooldown, mana cost and weapon type, and
 * getUpgrades lists three upgrade texts.
 */
package me.Ralvimex.abilities.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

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

public class DeepCleave extends Ability {

    public DeepCleave(Core plugin, Player player) {
        super(plugin, player);

        this.mId = "Deep Cleave";
        this.mName = "Deep Cleave";
        this.mShortName = "DCl.";
        this.mCooldown = 220;
        this.mWeapon = WeaponType.AXE;
        this.mCastable = true;
        this.mManaCost = 5;
        this.mDescription = "Swing your axe horizontally, incapacitating enemies in a 240 degree arc dealing 100% physical damage and inflicting enemies with Deep Wounds, a bleed that deals 30% physical damage every second for 5 seconds.";
    }

    @Override
    public String cast() {
        Player player = this.mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Raised to chest height so the arc particles and the cone origin sit near the swing
        // rather than the feet; its pitch and yaw come from the player location and orient the arc
        // later.
        Location loc = player.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.75f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.75f);

        Vector dir = player.getEyeLocation().getDirection().normalize();

        // Levels 1 to 3 step up to bleed tiers II to IV; any other level, including 0, keeps tier
        // I.
        TemporaryStatuses bleed = TemporaryStatuses.DEEP_CLEAVE_BLEED_I;

        switch(this.mUpgradeLevel) {
            case 0: {
                bleed = TemporaryStatuses.DEEP_CLEAVE_BLEED_I;
                break;
            }
            case 1: {
                bleed = TemporaryStatuses.DEEP_CLEAVE_BLEED_II;
                break;
            }
            case 2: {
                bleed = TemporaryStatuses.DEEP_CLEAVE_BLEED_III;
                break;
            }
            case 3: {
                bleed = TemporaryStatuses.DEEP_CLEAVE_BLEED_IV;
                break;
            }
        }

        double range = data.getMainWeapon().mAttackRange;

        // The search box is centred on the player's feet and spans the weapon's attack range
        // horizontally and 4 blocks vertically, while the cone test below measures from the raised
        // loc.
        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
            if (!Utils.canBeDamaged(player, e))
                continue;
            Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

            // The dot product of two unit vectors is the cosine of the angle between them, so 0.6
            // keeps only entities within about 53 degrees of the look direction, a cone roughly
            // 106 degrees wide.
            if(dir.dot(toMobVector) > 0.6) {
                LivingEntity le = (LivingEntity) e;

                data.abilityPhysicalDamage(1, le);

                EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                if (eData != null) {
                    // Each hit entity gets its own status instance, bound to the entity and the
                    // caster, with duration value 100, and run() starts it.
                    TemporaryStatus status = eData.addTemporaryStatus(bleed);
                    status.mEntity = le;
                    status.mApplier = player;
                    status.mTime = 100;
                    status.run();
                }
            }
        }

        // Draws the swing over four ticks: d starts at -30 and each tick fills a 60-degree slice
        // (-30..30, 30..90, 90..150, 150..210); when d reaches 210 the task cancels, giving a
        // 240-degree sweep.
        new BukkitRunnable() {
            double d = -30;

            @Override
            public void run() {
                // Points run from radius 1.5 out to just under the attack range in half-block
                // steps, at 5-degree spacing; the flat circle is tilted 12 degrees about Z, then
                // turned by the cast-time pitch and yaw so the arc follows where the player faced.
                for(double r = 1.5; r < range; r += 0.5) {
                    for(double degree = d; degree < d + 60; degree += 5) {
                        double radian1 = Math.toRadians(degree);
                        Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
                        vec = VectorUtils.rotateZAxis(vec, 12);
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                        Location l = loc.clone().add(vec);

                        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1.0f), 0, 0, 0, 0.1f, 1, l, 40);
                    }
                }

                d += 60;
                if (d >= 210) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // The cooldown starts only after the hits and the visual task are set up; cast always
        // returns null.
        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);

        upgrades.addUpgrade("Causes Deep Wounds to do 45% physical damage every second instead.", 1);
        upgrades.addUpgrade("Deep Wounds now ignores 30% of the target’s defense.", 2);
        upgrades.addUpgrade("Deep Wounds now reduces incoming healing by 10%.", 1);

        return upgrades;
    }
}
