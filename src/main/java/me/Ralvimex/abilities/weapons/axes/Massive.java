/*
 * Implements a passive axe ability that turns a normal melee swing into a cleave once the player
 * has gone a while without dealing ability damage. onAbilityDamage and the mRunnable/mTimer pair
 * track that: every damage event restarts a 100-tick countdown. While the countdown task exists,
 * onAbilityCast lets attacks through untouched. When the task is absent, an axe auto-attack is
 * cancelled and replaced by an arc hit, particles, the ability cooldown and the axe's own item
 * cooldown. refreshAbilityProperties applies the level 2 cooldown cut, and onCalculateStats
 * applies the level 3 defense bonus.
 */
package me.Ralvimex.abilities.weapons.axes;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.tr7zw.nbtapi.NBTItem;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Massive extends Ability {

    /**
     * Non-null while the player has dealt ability damage recently; the task clears it itself when
     * its countdown ends, which makes the cleave available again.
     */
    private BukkitRunnable mRunnable = null;
    /**
     * Ticks left before mRunnable stops; reset to 100 on every damage event.
     */
    private int mTimer = 0;

    public Massive(Core plugin, Player player) {
        super(plugin, player);

        this.mId = "Massive";
        this.mName = "Massive";
        this.mShortName = "MAS";
        this.mWeapon = WeaponType.AXE;
        this.mCooldown = 80;
        this.mDescription = "Not damaging an enemy for 5 seconds will ready your axe, causing your next" +
                "melee swing to become a cleave that hits enemies in an arc, dealing 125% physical melee damage. " +
                "If you have Brave Swing active, Massive takes priority.";
    }

    @Override
    public void refreshAbilityProperties() {
        // The else branch restores 80, so a lower level after a refresh does not keep the shorter
        // cooldown.
        if(this.mUpgradeLevel >= 2) {
            this.mCooldown = 40;
        } else {
            this.mCooldown = 80;
        }
    }

    @Override
    public void onCalculateStats(CalculateStatsEvent event) {
        if(this.mUpgradeLevel >= 3) {
            // Reads the main-hand item directly rather than the player data's main weapon, and
            // rebuilds it from the JSON stored under the ItemJsonNBTTag key each time stats are
            // calculated. A missing tag, a non-weapon item or a non-axe leaves the stats
            // unchanged.
            ItemStack main = mPlayer.getInventory().getItemInMainHand();

            if (main != null && main.getType() != Material.AIR) {
                NBTItem nbt = new NBTItem(main);
                if (nbt.hasKey("ItemJsonNBTTag")) {
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(nbt.getString("ItemJsonNBTTag")).getAsJsonObject();
                    RPGItem construct = mPlugin.mItemManager.constructItem(json);
                    if(construct instanceof RPGWeapon) {
                        RPGWeapon weapon = (RPGWeapon) construct;
                        if (weapon.mWeapon == WeaponType.AXE) {
                            event.getStats().put(Stat.DEFENSE, 5.0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        Player player = this.mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();

        // All of these must hold: the event is not cancelled, it is an auto attack, Massive is off
        // cooldown, the main weapon is an axe, the axe material's item cooldown has expired, and
        // no damage countdown is running.
        if(!event.isCancelled() && event.isAutoAttack() && !mPlugin.mCooldowns.isOnCooldown(player, this.mId)
                && weapon.mWeapon == WeaponType.AXE && player.getCooldown(weapon.mMaterial) <= 0 && this.mRunnable == null) {

            // Cancelling the event suppresses the normal attack so the cleave below takes its
            // place.
            event.setCancelled(true);

            Location loc = player.getLocation().add(0, 1.25, 0);
            World world = loc.getWorld();

            ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
            ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
            world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.85f);
            world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.64f);

            Vector dir = player.getEyeLocation().getDirection().normalize();

            boolean hit = false;

            // The search box reaches 4 blocks each way from the feet, while the cone check uses
            // the raised loc as its origin.
            for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), 4, 4, 4)) {
                if (!Utils.canBeDamaged(player, e))
                    continue;
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

                // 0.2 is the cosine of about 78 degrees, so the cleave hits entities in a cone
                // roughly 156 degrees wide. It hits every entity in that cone, not just the first.
                if(dir.dot(toMobVector) > 0.2) {
                    LivingEntity le = (LivingEntity) e;

                    data.abilityDamage(weapon, new double[]{1.25, 0}, le, 2, 0.02, true);
                    Location l = le.getLocation().add(0, 1, 0);

                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 10, l, 40);
                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.65f, 30, l, 40);

                    // Level 1 and above adds a weakness status, bound to the target and the
                    // caster, with duration value 80.
                    if (mUpgradeLevel >= 1) {
                        EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                        if (eData != null) {
                            TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.MASSIVE_WEAKNESS);
                            status.mEntity = le;
                            status.mApplier = player;
                            status.mTime = 80;
                            status.run();
                        }
                    }

                    hit = true;
                }
            }

            if(hit) {
                world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.75f);
                world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_ATTACK_WOODEN_DOOR, 1f, 0.75f);
            } else {
                world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1.0f, 0.75f);
            }

            // The swing visual runs over four ticks: d takes 30, 60, 90 and 120, and each tick
            // draws a 30-degree slice, so the arc spans 30 to 150 degrees before d reaches 150 and
            // cancels. Smoke appears from radius 2, and sweep particles only on the outer 3.5
            // ring.
            new BukkitRunnable() {
                double d = 30;

                @Override
                public void run() {
                    for(double r = 1; r < 4; r += 0.5) {
                        for(double degree = d; degree < d + 30; degree += 5) {
                            double radian1 = Math.toRadians(degree);
                            Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
                            vec = VectorUtils.rotateZAxis(vec, 15);
                            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                            vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                            Location l = loc.clone().add(vec);

                            ParticleEffect.CRIT.display(player, 0, 0, 0, 0.1f, 1, l, 40);
                            if(r >= 2) {
                                ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.01f, 1, l, 40);
                                if(r >= 3.5) {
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

            // Besides the ability cooldown, the axe's item cooldown is set to its attack speed
            // time, so the item-cooldown check above blocks the next cleave until that time
            // passes.
            this.putOnCooldown();
            player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
        }
        // Returns true whether or not the cleave triggered.
        return true;
    }

    @Override
    public boolean onAbilityDamage(AbilityDamageEvent event) {
        // Any ability damage pushes the countdown back to 100 ticks, which is five seconds at the
        // standard 20 ticks per second. Only one countdown task runs, so repeated hits just reset
        // mTimer.
        mTimer = 100;
        if(mRunnable == null) {
            mRunnable = new BukkitRunnable() {
                @Override
                public void run() {
                    // Runs once per tick; when the count reaches zero it cancels itself and clears
                    // mRunnable, so onAbilityCast allows the cleave again.
                    mTimer--;
                    if(mTimer <= 0) {
                        cancel();
                        mRunnable = null;
                    }
                }
            };
            mRunnable.runTaskTimer(mPlugin, 0, 1);
        }
        return true;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);

        upgrades.addUpgrade("Inflicts Weakness to enemies hit for 4 seconds, reducing their physical and magical damage by 20%.", 1);
        upgrades.addUpgrade("Reduce the cooldown of Massive to 2 seconds.", 2);
        upgrades.addUpgrade("Increases your Defense by 5% while holding an Axe.", 1);

        return upgrades;
    }


}
