/*
 * Scythe ability that strikes every damageable entity lying both in a forward cone and in a
 * spherical shell near the weapon's reach, then plays a short arc animation. cast reads the main
 * weapon's attack range from PlayerData, puts the ability on cooldown, damages and optionally
 * marks each target, and schedules a four-tick particle task fixed at the cast location. Upgrade
 * levels gate three extras: an armor-puncturing status at 1, defense penetration at 2, and at 3 a
 * cooldown refund through onPlayerAbilityDamage for each damage event it receives from a Puncture.
 */
package me.Ralvimex.abilities.weapons.scythes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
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

public class Puncture extends Ability {
    public Puncture(Core plugin, Player player) {
        super(plugin, player);
        mId = "Puncture";
        mName = "Puncture";
        mShortName = "PUN";
        mCooldown = 220;
        mWeapon = WeaponType.SCYTHE;
        mCastable = true;
        mManaCost = 5;
        mDescription = "Cleaves the tip of your Scythe in front of you at range, dealing 140% physical damage to enemies hit at the end of the arc. This has an additional base range of 1 block.";
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        // The -40 is in the same units as mCooldown, so at 220 one refund removes about 18% of the
        // cooldown. If one cast hitting several targets raises several events, each of them
        // refunds.
        if(mUpgradeLevel >= 3 && event.getAbility() != null && event.getAbility() instanceof Puncture) {
            mPlugin.mCooldowns.updateCooldown(mPlayer, this, -40);
        }
        return true;
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();

        Location loc = player.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.7f);

        Vector dir = player.getEyeLocation().getDirection().normalize();
        double range = weapon.mAttackRange;
        boolean hit = false;

        // Below upgrade level 2 this is 0; it is passed as the penetration argument of
        // abilityDamage.
        double penetration = mUpgradeLevel >= 2 ? 0.2 : 0;

        // Put on cooldown before the hits, so the refunds they give shorten this cooldown.
        putOnCooldown();
        // The box is only a coarse prefilter around the feet: range + 1 across, 4 up and down. The
        // cone and shell test below decides the actual hits.
        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range + 1, 4, range + 1)) {
            if (Utils.canBeDamaged(player, e)) {
                // This is the unit vector from chest height to the target's feet. Dotted with the
                // unit look vector, it gives the cosine of the angle between them.
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

                Vector leVector = e.getLocation().add(0, e.getHeight() / 2, 0).toVector();
                Vector locVector = player.getLocation().toVector();
                // A hit needs a cosine above 0.2, about 78 degrees either side of the look
                // direction. The target's mid-height point must also be within range + 1 of the
                // feet but not within range - 1.25. Example: range 4 accepts centers 2.75 to 5
                // blocks away, so targets close to the player are skipped.
                if (dir.dot(toMobVector) > 0.2 && leVector.isInSphere(locVector, range + 1)
                        && !leVector.isInSphere(locVector, range - 1.25)) {
                    LivingEntity le = (LivingEntity) e;
                    data.abilityDamage(weapon, new double[] { 1.4, 0 }, le, 2, 0.02, false, 0, 0, penetration, this);
                    hit = true;
                    Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, l, 40);
                    world.playSound(l, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.75f, 0.85f);

                    if (mUpgradeLevel >= 1) {
                        EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                        if (eData != null) {
                            // Only entities the entity manager tracks get the status. mApplier,
                            // mEntity and mTime are all set before run() is called.
                            TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.PUNCTURE_PENETRATION);
                            status.mApplier = player;
                            status.mEntity = le;
                            status.mTime = 80;
                            status.run();
                        }
                    }
                }
            }
        }
        // These extra impact sounds play once per cast, not once per target, when at least one
        // target was hit.
        if (hit) {
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.75f, 0.85f);
        }

        // The arc is drawn over four ticks: d is 30, 60, 90 and 120 on successive runs, and the
        // task cancels once d reaches 150. Each run draws angles d to d + 55 in 5-degree steps, so
        // the whole sweep spans 30 to 175 degrees.
        new BukkitRunnable() {
            double d = 30;

            @Override
            public void run() {
                // Only radii of at least range - 1 emit particles. With range 4 the loop visits 1
                // to 3.5 but draws at 3 and 3.5 only.
                for (double r = 1; r < (range); r += 0.5) {
                    for (double degree = d; degree < (d + 60); degree += 5) {
                        double radian1 = Math.toRadians(degree);
                        Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
                        // The flat circle point is tilted 15 degrees about Z, then turned by the
                        // cast-time pitch and yaw. The arc therefore follows where the player
                        // looked at cast time, not where they look later.
                        vec = VectorUtils.rotateZAxis(vec, 15);
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                        Location l = loc.clone().add(vec);
                        if (r >= (range - 1)) {
                            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1.1f), 0.175f, 0.175f, 0.175f, 0.1f, 2, l, 40);
                            // Since d and the step are both multiples of 5, this test picks every
                            // other angle for a sweep particle.
                            if (degree % 10 == 0) {
                                ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
                            }
                        }
                    }
                }
                d += 30;
                if (d >= 150) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Inflicts Armor Puncturing on hit, reducing the target’s Defense and Armor values by 20% for 4 seconds.", 1);
        upgrades.addUpgrade("Puncture gains 20% Defense Penetration.", 2);
        upgrades.addUpgrade("Successful hits reduce the cooldown of Puncture by 2 seconds.", 1);
        return upgrades;
    }
}
