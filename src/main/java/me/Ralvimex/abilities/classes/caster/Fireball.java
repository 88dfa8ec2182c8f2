/*
 * Implements a mage ability that charges for a scaled time and then launches a single fireball in
 * a straight line. cast() shows a boss bar and starts a per-tick charge task held in mRunnable.
 * onAbilityCast and onItemHeld cancel that task through an overridden cancel(), which gives back
 * mana, the charge and the cooldown. When the ChargeBar finishes, the task stops without that
 * refund and calls castFireball; castFireball's own task moves a box along the caster's facing and
 * damages the first enemy it touches. mUpgradeLevel decides the charge count, whether the hit
 * explodes and whether a critical hit enlarges the explosion.
 */
package me.Ralvimex.abilities.classes.caster;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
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
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Fireball extends Ability {
    /**
     * Non-null only while charging; it is cleared on completion and on cancel, so the handlers
     * cannot affect a fireball already in flight.
     */
    private BukkitRunnable mRunnable = null;
    
    public Fireball(Core plugin, Player player) {
        super(plugin, player);
        mId = "Fireball";
        mName = "Fireball";
        mShortName = "FiBa";
        mClass = ClassType.MAGE;
        mManaCost = 7;
        mCooldown = 180;
        mCastable = true;
        mDescription = "Conjures a Fireball for 1.5 seconds, then casts it out in a straight path dealing 160% magical damage to the target hit.";
        mNote = "Casting a different ability or switching hand items during this time will cancel this, and refund the mana cost and the cooldown. Using a Scythe or Spear will give the Fireball a range of 8.";
        mLore = "'Wow it's just named Fireball? What about actual non-generic and cool name like Manaflame Orb?'";
    }
    
    @Override
    public void refreshAbilityProperties() {
        // Upgrade level 2 or higher gives two charges, and either branch also refills the current
        // charges to the new maximum.
        if (mUpgradeLevel >= 2) {
            mMaxCharges = 2;
            mCharges = 2;
        } else {
            mMaxCharges = 1;
            mCharges = 1;
        }
    }
    
    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        if (mRunnable != null) {
            mRunnable.cancel();
        }
        return true;
    }
    
    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event) {
        if (mRunnable != null) {
            mRunnable.cancel();
        }
        return true;
    }
    
    /**
     * Launches from 1.15 blocks above the feet along the full facing, pitch included, moving in
     * steps of 0.6 blocks, two per tick.
     */
    private void castFireball(Player player, PlayerData data, RPGWeapon weapon) {
        Location loc = player.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
    
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 0.85f);
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.0f);
        world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1f, 1.15f);
        
        ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, 0.065f, 50, player.getLocation(), 40);
        ParticleEffect.FLAME.display(player, 0.25f, 0.05f, 0.25f, 0.115f, 80, player.getLocation(), 40);
        
        BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
        Vector dir = loc.getDirection().normalize();
        
        Location pLoc = loc.clone().add(dir);
        ParticleEffect.FLAME.display(player, 0, 0, 0, 0.115f, 40, pLoc, 40);
        
        // Upgrade level 1 and up adds the splash explosion on a direct hit.
        boolean explode = mUpgradeLevel >= 1;
        
        // range is a tick limit, not a distance, and each tick moves the fireball 1.2 blocks. The
        // non-catalyst value 8 ends the flight after 8 ticks and 9.6 blocks. A catalyst with
        // mAttackRange 10 gives 12.5, so the flight ends at t = 13 after 15.6 blocks.
        double range = weapon.mWeapon == WeaponType.CATALYST ? weapon.mAttackRange * 1.25 : 8;
        
        // Captures this so the direct hit's DamageInfo can name the ability from inside the
        // runnable.
        Ability abil = this;
        new BukkitRunnable() {
            int t = 0;
            
            @Override
            public void run() {
                t++;
                for (int i = 0; i < 2; i++) {
                    // The box moves before the particles and the hit test, so the first tested
                    // position is already 0.6 blocks out from the launch point.
                    box.shift(dir.clone().multiply(0.6));
                    Location l = box.getCenter().toLocation(loc.getWorld());
                    
                    ParticleEffect.FLAME.display(player, 0.275f, 0.275f, 0.275f, 0.045f, 3, l, 40);
                    ParticleEffect.CRIT.display(player, 0.175f, 0.175f, 0.175f, 0.15f, 2, l, 40);
                    ParticleEffect.SMOKE_NORMAL.display(player, 0.275f, 0.275f, 0.275f, 0.065f, 4, l, 40);
                    ParticleEffect.SMOKE_LARGE.display(player, 0.275f, 0.275f, 0.275f, 0.05f, 1, l, 40);
                    
                    boolean hit = false;
                    // Only the first living entity that passes Utils.canBeDamaged takes the direct
                    // hit. The code then cancels the task, and hit breaks the step loop.
                    for (Entity ent : l.getWorld().getNearbyEntities(box, e -> e instanceof LivingEntity)) {
                        LivingEntity entity = (LivingEntity) ent;
                        if (!Utils.canBeDamaged(player, entity)) continue;
                        
                        DamageInfo info = new DamageInfo();
                        info.ability = abil;
                        info.entity = entity;
                        info.weapon = weapon;
                        info.element = AbilityElement.FIRE;
                        info.multipliers = new double[]{0, 1.6};
                        
                        data.abilityDamage(info);
                        if (explode) {
                            // info.crit is read from the DamageInfo just passed to abilityDamage.
                            // With upgrade 3 and a critical direct hit, the splash reaches 5
                            // blocks with crit chance 1; otherwise it reaches 3 blocks with crit
                            // chance 0.02.
                            boolean superCrit = mUpgradeLevel >= 3 && info.crit;
                            double crit = superCrit ? 1 : 0.02;
                            double radius = superCrit ? 5 : 3;
                            
                            // getNearbyEntities takes half-extents, so the splash covers a box
                            // reaching radius blocks along each axis around the struck entity, not
                            // a sphere. The result excludes that entity itself, so it is not hit
                            // twice.
                            for (Entity e : entity.getNearbyEntities(radius, radius, radius)) {
                                if (Utils.canBeDamaged(player, e)) {
                                    // Each splash target gets a fresh DamageInfo with no ability
                                    // set and a 0.65 multiplier.
                                    info = new DamageInfo();
                                    info.entity = (LivingEntity) e;
                                    info.weapon = weapon;
                                    info.multipliers = new double[]{0, 0.65};
                                    info.critChance = crit;
                                    info.element = AbilityElement.FIRE;
                                    data.abilityDamage(info);
                                }
                            }
                            
                            world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 0.85f);
                            ParticleEffect.SMOKE_LARGE.display(player, 0f, 0f, 0f, 0.15f, 20, l, 40);
                            
                            if (superCrit) {
                                world.playSound(l, Sound.ENTITY_IRON_GOLEM_DEATH, 1f, 2f);
                                ParticleEffect.FLAME.display(player, 2.5f, 0.1f, 2.5f, 0.05f, 65, l, 40);
                                ParticleEffect.SMOKE_NORMAL.display(player, 2, 0.1f, 2, 0.05f, 30, l, 40);
                            }
                        }
                        
                        world.playSound(l, Sound.ENTITY_ZOMBIE_INFECT, 1f, 0.85f);
                        world.playSound(l, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);
                        ParticleEffect.FLAME.display(player, 0f, 0f, 0f, 0.175f, 25, l, 40);
                        ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 1.15f, 50, l, 40);
                        
                        cancel();
                        hit = true;
                        break;
                    }
                    
                    if (hit)
                        break;
                }
                
                // Checked after the step loop, so the last tick still moves and tests twice.
                if (t >= range) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
    
    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();
        
        World world = player.getWorld();
        BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10);
        chargeBar.setVisible(true);
        chargeBar.setProgress(0);
        chargeBar.addPlayer(player);
        Ability ability = this;
        // Charge length is Utils.getScaledChargeTime with a base of 30 for this weapon.
        ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(weapon, 30), chargeBar);
        
        world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 0.75f);
        
        // Charge task. Its cancel() override covers every stop except completion: it refunds mana
        // via data.updateMana, restores the charge, resets the bar and removes the cooldown that
        // putOnCooldown set below.
        mRunnable = new BukkitRunnable() {
            // Counts ticks of charging. The fire sound plays when t is a multiple of 4 before the
            // increment, which is on ticks 1, 5, 9 and so on.
            int t = 0;
            
            @Override
            public void cancel() {
                super.cancel();
                data.updateMana(mManaCost);
                Location loc = player.getLocation().add(0, 1, 0);
                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1f, 0.75f);
                loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 0f);
                ParticleEffect.SMOKE_LARGE.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 15, loc, 40);
                ParticleEffect.LAVA.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 9, loc, 40);
                bar.reset();
                mCharges++;
                mPlugin.mCooldowns.removeCooldown(player, ability);
                mRunnable = null;
            }
            
            @Override
            public void run() {
                if (t % 4 == 0)
                    mPlayer.getWorld().playSound(mPlayer.getLocation(), Sound.BLOCK_FIRE_AMBIENT, 1f, 1.25f);
                t++;
                
                // When data.mBody is set or the caster is offline, the charge ends with the full
                // refund.
                if (data.mBody != null || !mPlayer.isOnline()) {
                    cancel();
                    return;
                }
                
                // Recomputed each tick so the particles follow the caster; the flames are drawn
                // 0.9 lower, 0.1 above the feet.
                Location loc = player.getLocation().add(0, 1, 0);
                
                ParticleEffect.SMOKE_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.0f, 2, loc, 40);
                ParticleEffect.FLAME.display(player, 0.25f, 0.05f, 0.25f, 0.075f, 3, loc.clone().subtract(0, 0.9, 0), 40);
                
                if (bar.nextTick()) {
                    // Charge complete: stop without refunding and launch the fireball
                    super.cancel();
                    // super.cancel() bypasses the override, so the bar reset it would do happens
                    // here instead, and mRunnable is cleared before the fireball launches.
                    bar.reset();
                    mRunnable = null;
                    castFireball(player, data, weapon);
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);
        
        // Runs in the same call as scheduling, before the charge task's first tick, so a later
        // cancel always finds this cooldown set.
        putOnCooldown();
        return null;
    }
    
    @Override
    public AbilityUpgrade getUpgrades() {
        // The code checks levels 1, 2 and 3 for these three effects, in list order.
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Fireball now explodes on impact dealing 65% magic damage to enemies in a 3 block radius.", 1);
        upgrades.addUpgrade("Gain a second charge of Fireball.", 2);
        upgrades.addUpgrade("On critical hits, increase Fireball’s explosion radius by 2 blocks and explosion hits are guaranteed to critically hit as well.", 1);
        return upgrades;
    }
}
