/*
 * Lets a boss wind up and then leap at the target it had when the channel began, hurting whatever
 * it passes through. onChannelStart slows the boss and stores its current target. onChannelTick
 * fixes the leap direction at tick 15, and onChannelFinish hands that direction to charge. charge
 * hops the boss upward and two ticks later launches it. It then checks for hits every tick until
 * the boss lands, enters liquid or becomes invalid. canRun allows the spell only when the target
 * is more than 3 blocks away.
 */
package me.Ralvimex.mobs.spells.stonecrownisle;

import java.util.HashSet;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellCharge extends Spell {

    private Core mPlugin;
    private LivingEntity mBoss;
    private EntityData mData;

    private ChargeUpManager mChargeUp;

    public SpellCharge(Core plugin, LivingEntity boss, EntityData data) {
        mId = "sword_charge";
        mPlugin = plugin;
        mBoss = boss;
        mData = data;
        mChargeUp = new ChargeUpManager(mBoss, 20, ChatColor.GREEN + "Charging " + ChatColor.YELLOW + "Charge...",
                BarColor.YELLOW, BarStyle.SEGMENTED_10, 25);
        mChannelTime = 20;
        mName = "Charge";
    }



    public void charge(Vector dir) {

        World w = mBoss.getWorld();
        w.playSound(mBoss.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1, 2);
        w.playSound(mBoss.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.15f);
        // The upward hop is applied first. The launch below replaces it two ticks later.
        mBoss.setVelocity(new Vector(0, 0.6, 0));
        double magnitude = 1.4;
        // Changes the caller's vector in place: a direction of (1, 0, 0) becomes (1.4, 0.3, 0),
        // with the horizontal parts scaled by 1.4 and the vertical part raised by 0.3.
        dir.setY(dir.getY() + 0.3);
        dir.setX(dir.getX() * magnitude);
        dir.setZ(dir.getZ() * magnitude);
        new BukkitRunnable() {
            @Override
            public void run() {
                mBoss.setVelocity(dir);
                new BukkitRunnable() {

                    // t counts the ticks this task has run, and hit holds everyone already struck,
                    // so each entity is damaged at most once per charge.
                    int t = 0;
                    Set<LivingEntity> hit = new HashSet<>();

                    @Override
                    public void run() {
                        t++;
                        Location loc = mBoss.getLocation();
                        ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0, 1, loc, 40);
                        ParticleEffect.FLAME.display(mBoss, 0.1f, 0.1f, 0.1f, 0.05f, 2, loc, 40);
                        for (Entity e : mBoss.getNearbyEntities(1.5, 1.5, 1.5)) {
                            if (Utils.canBeDamaged(mBoss, e)) {
                                LivingEntity le = (LivingEntity) e;
                                // Set.add returns false for an entity already in the set, which
                                // skips the damage and knockback for repeat contacts.
                                if (hit.add(le)) {
                                    mData.abilityDamage(new DamageInfo().target(le).multipliers(new double[]{1.35, 0}));
                                    Utils.KnockAway(mBoss.getLocation(), le, 0.5f);
                                }
                            }
                        }
                        // The t >= 2 guard keeps the first ticks after launch, when the boss can
                        // still be touching the ground, from ending the charge at once.
                        if (!mBoss.isValid() || (t >= 2 && (mBoss.isOnGround() || mBoss.getLocation().getBlock().isLiquid()))) {
                            this.cancel();
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);
            }
        }.runTaskLater(mPlugin, 2);
    }

    @Override
    public void run() {

    }

    private LivingEntity mTarget = null;
    private Vector mDir;

    @Override
    protected void onChannelStart() {

        World w = mBoss.getWorld();
        w.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2f, 0.75f);
        w.playSound(mBoss.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 2f, 0.75f);
        // Slowness lasts 30 ticks at amplifier 1, which outlasts the 20-tick channel time set in
        // the constructor.
        mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 30, 1));
        Creature c = (Creature) mBoss;
        mTarget = c.getTarget();
    }

    @Override
    protected void onChannelTick(int time) {
        // The direction is captured once, at tick 15, so a target that moves after that point is
        // not followed.
        if (time == 15)
            mDir = Utils.getDirectionTo(mTarget.getLocation(), mBoss.getLocation());
        ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0.1f, 3, mBoss.getLocation(), 40);
    }

    @Override
    protected void onChannelFinish() {
        charge(mDir);
    }

    @Override
    public int cooldownTicks() {
        return 80;
    }


    @Override
    public boolean canRun() {
        Creature c = (Creature) mBoss;
        LivingEntity target = c.getTarget();
        if (target != null) {
            // The charge is only for targets more than 3 blocks away; with no target the spell
            // never runs.
            return target.getLocation().distance(mBoss.getLocation()) > 3;
        } else {
            return false;
        }
    }
}
