/*
 * Gives a mob a ranged attack that throws a trident at its current target after an optional
 * charge-up, slowing the mob throughout. run is the entry point: it checks a cooldown flag and
 * canRun, schedules the flag's reset after mRate ticks, and applies slowness. It then calls
 * shootArrow at once or when a per-tick charge timer reaches mChargeTime. shootArrow launches the
 * trident, attaches an impact callback that rolls physical and magical damage scaled by the
 * caster's stats, and starts a per-tick timer that draws a water trail and removes the trident
 * once it stops flying. Slowness is always applied here, with no JSON switch.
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
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Trident;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellTridentThrow extends SpellBaseRange {
    /**
     * Ticks between throws; also the slowness duration and the value cooldownTicks returns.
     */
    public int mRate;
    /**
     * Charge ticks before the throw; zero or less throws immediately.
     */
    public int mChargeTime;
    /**
     * Set while a throw or its cooldown is in progress; run returns early while it is true.
     */
    public boolean mCooldown = false;
    public DamageRange mPhysicalRange;
    public DamageRange mMagicalRange;

    /**
     * A null jsonObject leaves the rates at 0 and both ranges null. rate and charge_time are read
     * unguarded and must exist, while an absent damage block yields a 0 to 0 range.
     */
    public SpellTridentThrow(Core plugin, LivingEntity launcher, JsonObject jsonObject) {
        super(plugin, launcher, jsonObject);
        mId = "trident_throw";
        if (jsonObject != null) {
            JsonObject parameters = jsonObject.get("ability_parameters").getAsJsonObject();
            mRate = parameters.get("rate").getAsInt();
            mChargeTime = parameters.get("charge_time").getAsInt();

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
     * Launches a Trident from the mob toward target; the caster's EntityData is fetched per throw
     * and captured by the impact callback.
     */
    public void shootArrow(LivingEntity target) {
        Vector direction = Utils.getDirectionTo(target.getLocation(), mEntity.getLocation());
        Trident trident = mEntity.launchProjectile(Trident.class, direction);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.5f, 1, trident.getLocation(), 40);
        // direction is doubled in place by multiply, then gets 0.1 of upward lift, and the result
        // replaces the launch velocity.
        trident.setVelocity(direction.multiply(2).add(new Vector(0, 0.1, 0)));
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1f, 1f);

        EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);
        SpecializedProjectile specialized = new SpecializedProjectile(trident);

        specialized.setImpact(new CodeSnip() {
            @Override
            public void runOnTarget(Entity e) {
                if (e instanceof LivingEntity) {
                    if (Utils.canBeDamaged(mEntity, e)) {
                        // The crit chance is about 10%, since Math.random() returns values in [0,
                        // 1); one roll drives both damage types and the damage call.
                        boolean crit = Math.random() <= 0.1;
                        // Each stat is divided by 100, so a PHYSICAL_DAMAGE stat of 80 arrives as
                        // 0.8.
                        int physical = mPhysicalRange.getMeleeDamage(1, entityData.getStat(Stat.PHYSICAL_DAMAGE) / 100.0, 0, crit, 0);
                        int magical = mMagicalRange.getMeleeDamage(1, entityData.getStat(Stat.MAGICAL_DAMAGE) / 100.0, 0, crit, 0);
                        MetadataUtils.checkOnceThisTick(mPlugin, e, "MobAbilityMetakey");
                        entityData.damage((LivingEntity) e, physical, magical, crit);
                        mEntity.getWorld().playSound(trident.getLocation(), Sound.ITEM_TRIDENT_HIT, 1f, 0.85f);
                    }
                }
            }
        });

        // Every tick from the next one, this splashes water particles at the trident. Once the
        // trident is invalid, dead or grounded, the timer stops and removes it, so thrown tridents
        // do not stay in the world.
        new BukkitRunnable() {
            @Override
            public void run() {
                ParticleEffect.WATER_SPLASH.display(mEntity, 0.3f, 0.2f, 0.3f, 0.1f, 6, trident.getLocation(), 40);
                if (trident == null || !trident.isValid() || trident.isDead() || trident.isOnGround()) {
                    this.cancel();
                    trident.remove();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // If farEnough is false for the target, the slowness from run is removed just after the
        // throw.
        if (!farEnough(target)) {
            mEntity.removePotionEffect(PotionEffectType.SLOW);
        }
    }

    @Override
    public void run() {
        // mCooldown is set first, so any call during the charge or the next mRate ticks is
        // ignored; with mRate 60, that allows at most one throw per 60 ticks.
        if (!mCooldown) {
            if (canRun()) {
                mCooldown = true;
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        mCooldown = false;
                    }
                }.runTaskLater(mPlugin, mRate);

                Creature entity = (Creature) mEntity;

                // The target is read once and kept for the delayed throw, even if the mob
                // retargets during the charge.
                LivingEntity target = entity.getTarget();

                if (mChargeTime <= 0) {
                    // Amplifier 100 is far above normal slowness levels, holding the mob nearly
                    // still for mRate ticks.
                    mEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mRate, 100));
                    shootArrow(target);
                } else {
                    // This covers charge plus cooldown: charge 10 and rate 60 give 70 ticks of
                    // slowness.
                    mEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, mRate + mChargeTime, 100));
                    new BukkitRunnable() {
                        int t = 0;
                        @Override
                        public void run() {
                            // A caster that dies or unloads mid-charge never throws; the timer
                            // just stops.
                            if (mEntity.isDead() || !mEntity.isValid()) {
                                this.cancel();
                                return;
                            }
                            t++;
                            ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.5f, 1, entity.getLocation(), 40);
                            ParticleEffect.WATER_WAKE.display(mEntity, 0, 0, 0, 0.15f, 2, entity.getLocation(), 40);
                            // With mChargeTime 10, the throw happens on the tenth run, about ten
                            // ticks after the charge started.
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
     * Matches the delay of the mCooldown reset task.
     */
    @Override
    public int cooldownTicks() {
        return mRate;
    }
}
