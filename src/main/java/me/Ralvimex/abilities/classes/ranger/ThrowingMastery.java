/*
 * Replaces an axe or dagger auto attack with a thrown copy of the weapon that is tracked each tick
 * and damages the first entity it reaches. onAbilityCast checks the weapon, the slot cooldown and
 * the weight, cancels the normal attack, works out the launch speed, drops an item that cannot be
 * picked up and starts a one-tick timer. The timer sums the distance flown and stops on ground
 * contact, solid-block overlap or an invalid item. On a hit it builds a DamageInfo for
 * PlayerData.abilityDamage, with Marksmanship bonuses scaled by that distance. The item cooldown
 * and the weapon slot cooldown are both set at launch.
 */
package me.Ralvimex.abilities.classes.ranger;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ThrowingMastery extends Ability {
    public ThrowingMastery(Core plugin, Player player) {
        super(plugin, player);
        mId = "Throwing Mastery";
        mName = mId;
        mClass = ClassType.RANGER;
        mDescription = "Your basic attacks with Axes and Daggers become projectile attacks. The velocity " +
                "of the projectiles increase with less weapon weight, and a higher attack range. These " +
                "are considered ranged attacks. If you are overweight, you cannot throw.";
        mNote = "For Axes, the damage is reduced by 20% and the knockback reduced by 50%. For Daggers, the damage is reduced" +
                " by 10% and deals no knockback.";
    }

    /**
     * Returns the blocks of a one-layer disc at the location's block Y whose horizontal squared
     * distance from the centre block is at most r squared. With r = 1 that is the centre and its
     * four side neighbours, five blocks in all, because the corners have squared distance 2.
     */
    private static List<Block> createCyl(Location loc, int r) {
        int cx = loc.getBlockX();
        int cy = loc.getBlockY();
        int cz = loc.getBlockZ();
        World w = loc.getWorld();
        List<Block> blocks = new ArrayList<>();

        int rSquared = r * r;

        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                if ((cx - x) * (cx - x) + (cz - z) * (cz - z) <= rSquared) {
                    Location cylBlock = new Location(w, x, cy, z);
                    blocks.add(cylBlock.getBlock());
                }
            }
        }
        
        return blocks;
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        if (event.isAutoAttack()) {
            RPGWeapon weapon = event.getWeapon();
            if (weapon != null) {
                WeaponSlot slot = event.getSlot();
                if (!slot.isOnCooldown()) {
                    if (weapon.mWeapon == WeaponType.AXE || weapon.mWeapon == WeaponType.DAGGER) {
                        Player player = mPlayer;
                        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                        // Being overweight returns false without cancelling the event, so nothing
                        // is thrown; otherwise the normal auto attack is cancelled and replaced by
                        // the throw.
                        if (data.mWeaponWeight > data.mMaxWeaponWeight)
                            return false;
                        else
                            event.setCancelled(true);
                        // Weight below 30 and longer attack range make faster throws. For example,
                        // weight 40 and range 5 give 0.85 - 0.2 + 0.05 = 0.70, and Marksmanship at
                        // upgrade level 3 or higher raises that to 0.805.
                        double velocity = 0.85 - (weapon.mWeight - 30) * 0.02 + weapon.mAttackRange * 0.01;
                        Marksmanship marksmanship = (Marksmanship) data.mAbilities.getAbility("Marksmanship");
                        if (marksmanship != null && marksmanship.mUpgradeLevel >= 3)
                            velocity *= 1.15;

                        boolean dualwield = data.isDualWielding();
                        double reduction = weapon.mWeapon == WeaponType.AXE ? 0.8 : 0.9;
                        World world = player.getWorld();
                        Location loc = player.getLocation().add(0, 1.1, 0);
                        Vector dir = loc.getDirection();
                        ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0,
                                0, 1, loc.clone().add(dir), 40);
                        Location loc1 = player.getLocation().add(0, 1.3, 0);
                        Item projectile = loc1.getWorld().dropItem(loc1, weapon.getItemStack());
                        // The pickup delay of Integer.MAX_VALUE keeps the thrown copy from being
                        // picked up. The 0.05 added upward before scaling tilts the throw slightly
                        // above the look direction.
                        projectile.setPickupDelay(Integer.MAX_VALUE);
                        projectile.setVelocity(loc1.getDirection().normalize().add(new Vector(0, 0.05, 0)).multiply(velocity));
                        projectile.addScoreboardTag("RemoveOnEnableTag");
                        if (weapon.mWeapon == WeaponType.AXE) {
                            world.playSound(loc1, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 1.5f);
                            world.playSound(loc1, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.85f);
                        } else if (weapon.mWeapon == WeaponType.DAGGER) {
                            world.playSound(loc1, Sound.ITEM_ARMOR_EQUIP_GENERIC, 1.0f, 1.25f);
                            world.playSound(loc1, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.4f);
                        }

                        // Runs every tick. dualwield, reduction, marksmanship and weapon are
                        // captured at throw time, so gear changes during the flight do not change
                        // the hit.
                        new BukkitRunnable() {
                            double distance = 0;
                            Location prev = projectile.getLocation();
                            @Override
                            public void run() {
                                if (!projectile.isOnGround() && projectile.isValid() && !projectile.isDead()) {
                                    Location loc = projectile.getLocation();
                                    // distance is the summed path length tick by tick, not the
                                    // straight line from the thrower, so a curved flight counts in
                                    // full.
                                    distance += prev.distance(loc);
                                    prev = loc;
                                    ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.01f,
                                            1, loc, 40);
                                    // cancel() only stops later runs, so after a wall overlap the
                                    // rest of this tick, including the entity check below, still
                                    // executes.
                                    for (Block b : createCyl(projectile.getLocation(), 1)) {
                                        if (b.getType().isSolid() && b.getBoundingBox().overlaps(projectile.getBoundingBox().expand(0.1))) {
                                            this.cancel();
                                            projectile.remove();
                                        }
                                    }
                                    List<Entity> entities = projectile.getNearbyEntities(0.5, 0.5, 0.5);
                                    for (Entity e : entities) {
                                        if (Utils.canBeDamaged(player, e)) {
                                            LivingEntity entity = (LivingEntity) e;
                                            DamageInfo info = new DamageInfo();
                                            info.melee = true;
                                            // Dual wielding scales damage to 0.55, or to 0.65 with
                                            // Ambidextrous, before the weapon factor is applied. A
                                            // dual-wielded dagger without Ambidextrous gets 0.55 ×
                                            // 0.9 = 0.495.
                                            info.multipliers = new double[] {(dualwield ? (data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55) : 1) * reduction, 0};
                                            info.entity = entity;
                                            info.weapon = weapon;
                                            if (marksmanship != null) {
                                                // After 10 blocks of flight Marksmanship adds 10
                                                // extra stats, or 15 at upgrade level 1 or higher,
                                                // and at level 2 or higher 0.1 crit chance per
                                                // block, which here is 1.0.
                                                info.extraStats += marksmanship.getBonuses(distance)[0];
                                                info.critChance += marksmanship.getBonuses(distance)[1];
                                            }
                                            // -100 removes knockback entirely for daggers; axes
                                            // lose half.
                                            info.knockbackBonus = weapon.mWeapon == WeaponType.DAGGER ? -100 : -50; /*-50%*/
                                            data.abilityDamage(info);
                                            // Only the first damageable entity found is hit; after
                                            // it the item is removed and the timer stops.
                                            projectile.remove();
                                            this.cancel();
                                            break;
                                        }
                                    }
                                } else {
                                    this.cancel();
                                    projectile.remove();
                                }
                            }
                        }.runTaskTimer(mPlugin, 0, 1);
                        // Both cooldowns use the weapon's attack speed time. The slot cooldown is
                        // set on the same slot whose isOnCooldown check gates the next throw.
                        player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
                        data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
                    }
                }
            }
        }
        return true;
    }
}
