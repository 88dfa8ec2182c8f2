/*
 * Runs a two-hit melee lunge for a boss: run() slows the boss and ticks a charge-up bar each tick,
 * then hands the locked-in target to slash(). slash() schedules a repeating task that fires two
 * slashes 9 ticks apart, each damaging entities in a forward cone and spawning its own short
 * particle-arc task. The shared mirror flag flips after every slash, so the second arc is drawn
 * tilted the other way. canRun() gates the spell on the boss's target being under 4 blocks away,
 * which matches the hit radius used in the slashes.
 */
package me.Ralvimex.mobs.spells.stonecrownisle.cerin;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellDoubleSlash extends Spell {
    private Core mPlugin;
    private LivingEntity mBoss;
    private EntityData mData;

    /**
     * Reset on every exit from the charge loop, both on completion and when the boss dies, so the
     * bar starts fresh on the next cast.
     */
    private ChargeUpManager mChargeUp;


    public SpellDoubleSlash(Core plugin, LivingEntity boss, EntityData data ) {
        mPlugin = plugin;
        mBoss = boss;
        mData = data;

        mChargeUp = new ChargeUpManager(mBoss, 28, ChatColor.GREEN + "Charging " + ChatColor.YELLOW + "Double Slash...", BarColor.YELLOW, BarStyle.SEGMENTED_10, 25);
    }

    /**
     * Fires the first slash immediately (delay 0) and the second 9 ticks later, then cancels
     * itself; the target is fixed by the caller rather than re-read from the boss.
     */
    @SuppressWarnings("deprecation")
    public void slash(LivingEntity target) {
        double range = 3.5;
        new BukkitRunnable() {
            // Counts finished slashes; the counter is incremented before anything else, so inside
            // slash() the first hit sees 1 and the second sees 2.
            int slashes = 0;
            boolean mirror = false;


            private void slash() {
                slashes++;
                // Chest-height origin shared by the hit cone and the particle arc.
                Location loc = mBoss.getLocation().add(0, 1.15, 0);
                World world = loc.getWorld();


                ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.15f, 18, mBoss.getLocation(), 40);
                ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75f, 70, mBoss.getLocation(), 40);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.8f);
                world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 1.35f);
                Vector dir = Utils.getDirectionTo(target.getLocation(), mBoss.getLocation());
                boolean hit = false;
                // Hits only entities within 4 blocks whose direction from the origin has a dot
                // product above 0.4 with the target direction, roughly a 66 degree half-angle
                // cone; only the second slash also knocks targets away.
                for (LivingEntity e : Utils.targetsInRange(mBoss, mBoss.getLocation(), 4)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    if (dir.dot(toMobVector) > 0.4) {
                        MetadataUtils.checkOnceThisTick(mPlugin, e, "MobAbilityMetakey");
                        mData.abilityDamage(new DamageInfo().target(e).multipliers(new double[] {1.25, 0}));
                        if (slashes == 2) {
                            Utils.KnockAway(mBoss.getLocation(), e, 0.4f);
                        }
                        hit = true;
                    }
                }
                if (hit) {
                    world.playSound(mBoss.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.0f, 0.75f);
                    if (slashes == 2) {
                        world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.0f, 0.85f);
                    }
                }
                // Draws the arc over two ticks: d starts at 30, so tick one covers 30 to 85
                // degrees and tick two covers 90 to 145 in 5 degree steps, and d reaching 150
                // cancels it.
                new BukkitRunnable() {
                    double d = 30;
                    // Snapshot of mirror taken before the toggle below, so this arc keeps its own
                    // tilt.
                    boolean mir = mirror;
                    @Override
                    public void run() {
                        //Lines in front
                        for (double r = range - 1; r < range + 0.5; r += 0.5) {
                            for (double degree = d; degree < d + 60; degree += 5) {
                                double radian1 = FastMath.toRadians(degree);

                                Vector vec = new Vector(FastMath.cos(radian1) * r, 0, FastMath.sin(radian1) * r);

                                // A Z rotation of 150 versus 30 degrees tilts the arc in opposite
                                // directions, so consecutive slashes cross each other.
                                if (mir) {
                                    vec = VectorUtils.rotateZAxis(vec, 150);
                                } else {
                                    vec = VectorUtils.rotateZAxis(vec, 30);
                                }
                                // Pitch and then yaw align the flat arc with where the boss was
                                // facing at the origin.
                                vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                                vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                                Location l = loc.clone().add(vec);

                                ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.1f, 1, l, 40);
                                ParticleEffect.CRIT_MAGIC.display(mBoss, 0, 0, 0, 0.1f, 1, l, 40);

                                // Only the outer two rings (3.0 and 3.5) get flame and smoke,
                                // which gives the arc a bright edge.
                                if (r >= range - 0.5) {
                                    ParticleEffect.FLAME.display(mBoss, 0.015f, 0.015f, 0.015f, 0, 1, l, 40);
                                    ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0, 1, l, 40);
                                }
                            }
                        }
                        d += 60;
                        if (d >= 150) {
                            cancel();
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);

                mirror = !mirror;

            }
            @Override
            public void run() {
                if (mBoss.isDead() || !mBoss.isValid()) {
                    this.cancel();
                    return;
                }
                slash();
                // After the first slash, the boss is launched along the target direction with a
                // fixed upward component of 0.325, normalized and scaled to speed 0.75, so the
                // second slash lands closer.
                if (slashes == 1) {
                    Utils.setVelocity(mBoss, Utils.getDirectionTo(target.getLocation(), mBoss.getLocation()).setY(0.325).normalize().multiply(0.75));
                }
                if (slashes >= 2) {
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 9);
    }

    @Override
    public void run() {
        World world = mBoss.getWorld();
        world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2.0f, 0.75f);
        world.playSound(mBoss.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 2.0f, 0.75f);

        // Assumes the boss is a Creature; the target is read once here and carried through the
        // whole charge and both slashes.
        Creature c = (Creature) mBoss;
        LivingEntity target = c.getTarget();
        // Slowness II for 30 ticks holds the boss mostly still while the bar charges.
        mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 30, 1));
        new BukkitRunnable() {
            @Override
            public void run() {
                if (mBoss.isDead() || !mBoss.isValid()) {
                    this.cancel();
                    mChargeUp.reset();
                    return;
                }

                ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75f, 8, mBoss.getLocation(), 40);

                // Once the charge completes, the loop stops and the slash sequence starts with the
                // target captured at cast time.
                if (mChargeUp.nextTick()) {
                    cancel();
                    mChargeUp.reset();
                    slash(target);
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }


    @Override
    public int cooldownTicks() {
        return 120;
    }

    @Override
    public boolean canRun() {
        // Returns false when there is no target, so run() is only scheduled with a non-null target
        // at check time.
        Creature c = (Creature) mBoss;
        LivingEntity target = c.getTarget();
        if (target != null) {
            return (target.getLocation().distance(mBoss.getLocation()) < 4.0f);
        }
        return false;
    }
}
