/*
 * Implements the castable axe skill Clobber. A cast damages every damageable entity within the
 * main weapon's attack range that lies in a forward cone and knocks each one away from the caster.
 * Upgrades add slowness on targets (level 1), stronger knockback while airborne (level 2) and a
 * self-buff on the first hit (level 3). A repeating task then draws a particle arc over two ticks,
 * and the ability goes on cooldown whether or not anything was hit.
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

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Bash extends Ability {
    /**
     * Counts as grounded when the block 0.1 below the feet is solid; the 0.5 value is only turned
     * back into true or false.
     */
    private boolean isOnGround() {
        double y = mPlayer.getLocation().subtract(0, 0.1, 0).getBlock().getType().isSolid() ? 0.5 : 0;
        return y > 0f;
    }

    public Bash(Core plugin, Player player) {
        super(plugin, player);
        mId = "Bash";
        mName = "Clobber";
        mShortName = "CLBR";
        mCooldown = 160;
        mWeapon = WeaponType.AXE;
        mCastable = true;
        mManaCost = 3;
        mDescription = "Heaves your axe forward, dealing 110% physical damage to enemies hit, and knocking them back.";
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Location loc = player.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.85f);
        Vector dir = player.getEyeLocation().getDirection().normalize();
        boolean hit = false;
        // cast expects a main weapon, since both the hit box and the particle arc use its attack
        // range.
        double range = data.getMainWeapon().mAttackRange;
        // For example, at level 2 while airborne the knockback magnitude is 0.65 instead of 0.5.
        float magnitude = mUpgradeLevel >= 2 && !isOnGround() ? 0.65f : 0.5f;

        // The box is centered on the feet, extends range horizontally and 4 blocks vertically, and
        // is then narrowed by the cone test.
        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
            if (Utils.canBeDamaged(player, e)) {
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                // Both vectors are unit length, so a dot product above 0.2 means the target is
                // within about 78 degrees of the look direction, measured from the point 1.15
                // blocks above the feet.
                if (dir.dot(toMobVector) > 0.2) {
                    LivingEntity le = (LivingEntity) e;
                    data.abilityPhysicalDamage(1.1, le);
                    // The !hit check gives the caster the buff only once per cast, however many
                    // enemies are hit.
                    if (mUpgradeLevel >= 3 && !hit) {
                        TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.CLOBBER_DAMAGE);
                        status.mTime = 100;
                        status.mEntity = player;
                        status.run();
                    }

                    hit = true;
                    Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                    ParticleEffect.EXPLOSION_LARGE.display(player, 0, 0, 0, 0, 1, l, 40);
                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 40, l, 40);

                    Utils.KnockAway(loc, le, magnitude, 0.4f);
                    EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                    // Only entities with EntityData can receive the slowness status.
                    if (mUpgradeLevel >= 1 && eData != null) {

                        TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.CLOBBER_SLOWNESS);
                        status.mTime = 60;
                        status.mApplier = player;
                        status.mEntity = le;
                        status.run();
                    }
                }
            }
        }

        if (hit) {
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.6f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
            world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_HURT, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.2f);

        }

        // Draws two 60-degree slices one tick apart: d is 30 and then 90, so the angles run 30–85
        // and 90–145 in 5-degree steps, and the task cancels once d reaches 150.
        new BukkitRunnable() {

            double d = 30d;


            @Override
            public void run() {
                // The radius steps 0.5 from 1 up to just below range, and flames mark the outer 2
                // blocks.
                for (double r = 1.0D; r < range; r += 0.5D) {
                    for (double degree = d; degree < d + 60D; degree += 5D) {
                        double radian1 = Math.toRadians(degree);
                        Vector vec = new Vector(Math.cos(radian1) * r, 0.0D, Math.sin(radian1) * r);
                        vec = VectorUtils.rotateZAxis(vec, 65D);
                        // Uses the pitch and yaw stored in loc at cast time, so the arc does not
                        // follow the player's later turns.
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25f);
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw() + 15f);

                        Location l = loc.clone().add(vec);
                        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);
                        ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.01f, 1, l, 40);
                        if (r >= range - 2) {
                            ParticleEffect.FLAME.display(player, 0, 0, 0, 0, 1, l, 40);
                        }
                    }
                }
                d += 60D;

                if (d >= 150D) {
                    cancel();
                }
            }

        }.runTaskTimer(mPlugin, 0, 1);

        // The cooldown starts even when no enemy was hit.
        putOnCooldown();

        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);

        upgrades.addUpgrade("Reduces the total movement speed of enemies by 30% for 3 seconds.", 1);
        upgrades.addUpgrade("Casting Clobber while in the air increases the knockback effect greatly.", 2);
        upgrades.addUpgrade("Successfully hitting an enemy with Clobber will buff you with Clobber Time, granting 10% additional melee damage for 5 seconds.", 1);

        return upgrades;
    }
}
