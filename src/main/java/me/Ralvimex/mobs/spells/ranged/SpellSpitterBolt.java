/*
 * Gives a mob a charged bolt attack whose flight, timing and hit handling are left to a
 * SpellBaseBolt built once in the constructor. The constructor reads rate, charge time and damage
 * ranges from JSON, then passes SpellBaseBolt four callbacks: per-tick charge visuals, launch
 * effects, a trail at given locations, and an impact handler. The impact handler plays effects
 * and, unless the hit was blocked, rolls and applies physical and magical damage. run only checks
 * the cooldown flag and canRun, schedules the flag's reset after mRate ticks, and hands off to the
 * bolt.
 */
package me.Ralvimex.mobs.spells.ranged;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.mobs.spells.SpellBaseBolt;
import me.Ralvimex.mobs.spells.SpellBaseRange;
import me.Ralvimex.player.DamageRange;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellSpitterBolt extends SpellBaseRange {

    /**
     * Cooldown length in ticks, also returned by cooldownTicks.
     */
    public int mRate;
    /**
     * Handed to the SpellBaseBolt constructor; this class does not use it otherwise.
     */
    public int mChargeTime;
    public boolean mCooldown = false;
    public DamageRange mPhysicalRange;
    public DamageRange mMagicalRange;

    /**
     * Created only when jsonObject is non-null, so run relies on the constructor having had JSON.
     */
    private SpellBaseBolt mBolt;

    public SpellSpitterBolt(Core plugin, LivingEntity launcher, JsonObject jsonObject) {
        super(plugin, launcher, jsonObject);
        mId = "spitter_bolt";
        // With null JSON, the rates stay 0 and the ranges and mBolt stay null.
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

            // world and entityData are fetched once here and captured by every callback below.
            World world = launcher.getWorld();
            EntityData entityData = plugin.mEntityManager.getEntityData(launcher);
            // The numeric and boolean arguments after mChargeTime are fixed for this spell, not
            // read from JSON.
            mBolt = new SpellBaseBolt(plugin, launcher, mChargeTime, 30, 1.35, 32, 0.65, true, true, (l, t) -> {
                // The charge callback runs repeatedly; its sounds play only on the call where t is
                // 1, while the particles play on every call.
                if (t == 1) {
                    world.playSound(launcher.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0.8f);
                    world.playSound(launcher.getLocation(), Sound.ENTITY_SPIDER_STEP, 1.5f, 0.75f);
                }
                ParticleEffect.TOTEM.display(launcher, 0.4f, 0.3f, 0.4f, 0.1f, 1, launcher.getLocation(), 40);
                // Dust colour 0,190,0 at size 1.5 gives the green tint shared with the trail
                // particles.
                ParticleEffect.REDSTONE.display(launcher, new Particle.DustOptions(Color.fromRGB(0, 190, 0), 1.5f), 0.4f, 0.3f, 0.4f, 1, 2, launcher.getLocation(), 40);
            }, (l) -> {
                world.playSound(launcher.getLocation(), Sound.ENTITY_LLAMA_SPIT, 1.5f, 1.25f);
                world.playSound(launcher.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.5f, 1.25f);
                ParticleEffect.TOTEM.display(0, 0, 0, 0.45f, 25, launcher.getLocation(), 40);
                ParticleEffect.CRIT.display(0, 0, 0, 1.15f, 50, launcher.getLocation(), 40);
            }, (loc) -> {
                ParticleEffect.TOTEM.display(launcher, 0.2f, 0.2f, 0.2f, 0.1f, 3, loc, 40);
                ParticleEffect.REDSTONE.display(launcher, new Particle.DustOptions(Color.fromRGB(0, 190, 0), 1.5f), 0.25f, 0.25f, 0.25f, 1, 4, loc, 40);
            }, (l, loc, blocked) -> {
                ParticleEffect.TOTEM.display(0, 0, 0, 0.45f, 30, loc, 40);
                ParticleEffect.CRIT.display(0, 0, 0, 1.15f, 50, loc, 40);
                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.75f);
                world.playSound(loc, Sound.BLOCK_SLIME_BLOCK_PLACE, 1.5f, 1.25f);

                if (!blocked) {
                    // Stats are read at impact, so changes to the caster during the flight still
                    // count.
                    // About a 10% crit chance, because Math.random() is in [0, 1).
                    boolean crit = Math.random() <= 0.1;
                    // A stat of 150 reaches getMeleeDamage as 1.5, since it is divided by 100.
                    int physical = mPhysicalRange.getMeleeDamage(1, entityData.getStat(Stat.PHYSICAL_DAMAGE) / 100.0, 0, crit, 0);
                    int magical = mMagicalRange.getMeleeDamage(1, entityData.getStat(Stat.MAGICAL_DAMAGE) / 100.0, 0, crit, 0);
                    MetadataUtils.checkOnceThisTick(mPlugin, l, "MobAbilityMetakey");
                    entityData.damage(l, physical, magical, crit);
                }
            });
        }
    }

    @Override
    public void run() {
        // mCooldown is set before mBolt.run, so repeated calls within mRate ticks return early.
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

                mBolt.run();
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
