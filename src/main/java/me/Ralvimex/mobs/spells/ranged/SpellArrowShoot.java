/*
 * Gives a mob a ranged attack that fires an arrow at its current target, with an optional
 * charge-up and slowness while it shoots. run is the entry point: it checks the cooldown flag and
 * canRun, schedules the flag's reset after mRate ticks, then calls shootArrow either at once or
 * when a per-tick charge timer reaches mChargeTime. shootArrow launches the arrow and attaches an
 * impact callback that rolls damage from the JSON-configured physical and magical ranges, scaled
 * by the caster's stats. It also starts a per-tick timer that draws a trail and removes the arrow
 * once it stops flying.
 */
package me.Ralvimex.mobs.spells.ranged;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.mobs.spells.SpellBaseRange;
import me.Ralvimex.player.DamageRange;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellArrowShoot extends SpellBaseRange {
    /**
     * Delay in ticks between shots; it also sets the slowness duration and is what cooldownTicks
     * reports.
     */
    public int mRate;
    /**
     * Ticks of charging before the shot; zero or less fires at once.
     */
    public int mChargeTime;
    /**
     * True from the moment a shot starts until the reset task runs mRate ticks later; while it is
     * true, run does nothing.
     */
    public boolean mCooldown = false;
    /**
     * Whether run slows the mob while it charges and shoots; stays true when the JSON omits slow.
     */
    public boolean mSlow = true;
    public DamageRange mPhysicalRange;
    public DamageRange mMagicalRange;

    /**
     * With a null jsonObject nothing is read, so mRate and mChargeTime stay 0 and both ranges stay
     * null. rate and charge_time are read without a has check and must be present, while a missing
     * damage block gives a 0 to 0 range.
     */
    public SpellArrowShoot(Core plugin, LivingEntity launcher, JsonObject jsonObject) {
        super(plugin, launcher, jsonObject);
        mId = "arrow_shoot";
        if (jsonObject != null) {
            JsonObject parameters = jsonObject.get("ability_parameters").getAsJsonObject();
            mRate = parameters.get("rate").getAsInt();
            mChargeTime = parameters.get("charge_time").getAsInt();
            if (parameters.has("slow")) {
                mSlow = parameters.get("slow").getAsBoolean();
            }

            JsonObject damageValues = jsonObject.get("damage_values").getAsJsonObject();

            if (damageValues.has("physical_damage")) {
                JsonObject physicalDamage = damageValues.get("physical_damage").getAsJsonObject();
                mPhysicalRange = new DamageRange(physicalDamage.get("min").getAsInt(), physicalDamage.get("max").getAsInt());
            } else {
                mPhysicalRange = new DamageRange(0.0, 0.0);
            }

            if (damageValues.has("magical_damage")) {
                JsonObject magicalDamage = damageValues.get("magical_damage").getAsJsonObject();
                mMagicalRange = new DamageRange(magicalDamage.get("min").getAsInt(), magicalDamage.get("max").getAsInt());
            } else {
                mMagicalRange = new DamageRange(0.0, 0.0);
            }
        }
    }

    /**
     * Aims from the mob toward target and fires; the mob's EntityData is looked up once per shot
     * and captured by the impact callback.
     */
    public void shootArrow(LivingEntity target) {
        Vector direction = Utils.getDirectionTo(target.getLocation(), mEntity.getLocation());
        Arrow arrow = mEntity.launchProjectile(Arrow.class, direction);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5f, 1, arrow.getLocation(), 40);
        // Vector.multiply changes direction in place, so this doubles it, adds 0.1 of upward lift,
        // and the result replaces the launch velocity.
        arrow.setVelocity(direction.multiply(2).add(new Vector(0, 0.1, 0)));
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1f);

        EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);
        SpecializedProjectile specialized = new SpecializedProjectile(arrow);

        specialized.setImpact(new CodeSnip() {
            @Override
            public void runOnTarget(Entity e) {
                if (e instanceof LivingEntity) {
                    if (Utils.canBeDamaged(mEntity, e)) {
                        // Math.random() is in [0, 1), so roughly one hit in ten is a crit; the
                        // same flag goes to both damage rolls and to damage.
                        boolean crit = Math.random() <= 0.1;
                        // Stats are divided by 100 before use, so a PHYSICAL_DAMAGE stat of 150 is
                        // passed as 1.5.
                        int physical = mPhysicalRange.getMeleeDamage(1, entityData.getStat(Stat.PHYSICAL_DAMAGE) / 100.0, 0, crit, 0);
                        int magical = mMagicalRange.getMeleeDamage(1, entityData.getStat(Stat.MAGICAL_DAMAGE) / 100.0, 0, crit, 0);
                        MetadataUtils.checkOnceThisTick(mPlugin, e, "MobAbilityMetakey");
                        entityData.damage((LivingEntity) e, physical, magical, crit);
                        mEntity.getWorld().playSound(arrow.getLocation(), Sound.ENTITY_ARROW_HIT, 1f, 1f);
                    }
                }
            }
        });

        // Runs every tick from the next tick and draws a crit trail at the arrow. It stops once
        // the arrow is invalid, dead or on the ground, and removes the arrow rather than leaving
        // it in the world.
        new BukkitRunnable() {
            @Override
            public void run() {
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0, 1, arrow.getLocation(), 40);
                if (arrow == null || !arrow.isValid() || arrow.isDead() || arrow.isOnGround()) {
                    this.cancel();
                    arrow.remove();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // When farEnough is false for the target, the slowness put on in run is lifted right after
        // the shot.
        if (!farEnough(target)) {
            mEntity.removePotionEffect(PotionEffectType.SLOW);
        }
    }

    @Override
    public void run() {
        // The flag is set before anything else, so calls during the charge or cooldown return
        // early; with mRate 40, a new shot can start at most every 40 ticks.
        if (!mCooldown) {
            if (canRun()) {
                mCooldown = true;
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        mCooldown = false;
                    }
                }.runTaskLater(mPlugin, mRate);

                // The target is taken once here and reused when a delayed shot fires, even if the
                // mob retargets meanwhile.
                Creature entity = (Creature) mEntity;

                LivingEntity target = entity.getTarget();

                if (mChargeTime <= 0) {
                    if (mSlow) {
                        // Amplifier 100 is far past normal slowness levels, which holds the mob
                        // nearly still for mRate ticks.
                        mEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mRate, 100));
                    }
                    shootArrow(target);
                } else {
                    if (mSlow) {
                        // The duration covers charge plus cooldown, so charge 20 and rate 40 give
                        // 60 ticks.
                        mEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mRate + mChargeTime, 100));
                    }
                    new BukkitRunnable() {
                        int t = 0;
                        @Override
                        public void run() {
                            // If the caster dies or unloads mid-charge, the timer stops and no
                            // shot fires; mCooldown still resets on its own schedule.
                            if (mEntity.isDead() || !mEntity.isValid()) {
                                this.cancel();
                                return;
                            }
                            t++;
                            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5f, 1, entity.getLocation(), 40);
                            // t counts runs, one per tick, so with mChargeTime 20 the shot fires
                            // on the twentieth run.
                            if (t >= mChargeTime) {
                                this.cancel();
                                shootArrow(target);
                            }
                        }
                    }.runTaskTimer(mPlugin, 0, 1);
                }
            }
        }
    }

    /**
     * Reports the same mRate used for the cooldown reset task.
     */
    @Override
    public int cooldownTicks() {
        return mRate;
    }
}
