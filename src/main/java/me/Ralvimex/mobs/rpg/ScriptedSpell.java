/*
 * Parses one mob ability template once, then builds a Spell per mob through constructSpell. A
 * template with a "spell" key resolves to a builder from the built-in registry and skips every
 * other field; otherwise the scripted fields are read and constructSpell returns an anonymous
 * Spell that reads them on each call. On a scripted cast, Spell.cast drives channel_actions each
 * tick for channel_time ticks, then run() performs the cast actions and, when range is positive,
 * damage and hit actions on each enemy in range. canRun makes a ranged ability wait until some
 * enemy is close enough.
 */
package me.Ralvimex.mobs.rpg;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.scripted.actions.SpellActions;
import me.Ralvimex.mobs.spells.stonecrownisle.SpellCharge;
import me.Ralvimex.mobs.spells.stonecrownisle.SpellPierce;
import me.Ralvimex.mobs.spells.stonecrownisle.cerin.SpellDoubleSlash;
import me.Ralvimex.mobs.spells.viscerisburrows.large_egg.SpellSpiderWaves;
import me.Ralvimex.mobs.spells.viscerisburrows.veleno.SpellPoisonGobs;
import me.Ralvimex.mobs.spells.viscerisburrows.visceri.SpellQueensCalling;
import me.Ralvimex.mobs.spells.viscerisburrows.visceri.SpellViciousFeast;
import me.Ralvimex.mobs.spells.viscerisburrows.visceri.SpellWebBarrage;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.Utils;

import org.bukkit.entity.LivingEntity;

/**
 * A mob ability from mob_abilities/, used by the mobs that list its id under "abilities". The
 * template either names a built-in boss spell ({"spell": "sword_charge"}) or scripts one:
 * "cooldown" (ticks), optional "name", "channel_time" (ticks), "range" (the spell waits for an
 * enemy that close and hits every enemy in it for "physical"/"magical" damage multipliers), and
 * action lists "actions" (at the caster on cast), "channel_actions" (at the caster each channel
 * tick) and "hit_actions" (at each enemy hit).
 */
public class ScriptedSpell {
    /**
     * Keyed by the template's "spell" value; each builder takes the mob and its entity data,
     * though the spider_waves and queens_calling builders ignore the data.
     */
    private static final Map<String, BiFunction<LivingEntity, EntityData, Spell>> BUILT_IN = new HashMap<>();

    static {
        BUILT_IN.put("sword_charge", (boss, data) -> new SpellCharge(Core.getInstance(), boss, data));
        BUILT_IN.put("sword_pierce", (boss, data) -> new SpellPierce(Core.getInstance(), boss, data));
        BUILT_IN.put("double_slash", (boss, data) -> new SpellDoubleSlash(Core.getInstance(), boss, data));
        BUILT_IN.put("vicious_feast", (boss, data) -> new SpellViciousFeast(Core.getInstance(), boss, data));
        BUILT_IN.put("web_barrage", (boss, data) -> new SpellWebBarrage(Core.getInstance(), boss, data));
        BUILT_IN.put("poison_gobs", (boss, data) -> new SpellPoisonGobs(Core.getInstance(), boss, data));
        BUILT_IN.put("spider_waves", (boss, data) -> new SpellSpiderWaves(Core.getInstance(), boss));
        BUILT_IN.put("queens_calling", (boss, data) -> new SpellQueensCalling(Core.getInstance(), boss));
    }

    public final String mId;
    /**
     * Non-null only for built-in templates, in which case name, cooldown, range and the action
     * lists keep their Java defaults.
     */
    private final BiFunction<LivingEntity, EntityData, Spell> mBuiltIn;
    private String mName;
    private int mCooldown;
    private int mChannelTime;
    private double mRange;
    private double mPhysical;
    private double mMagical;
    private SpellActions mCastActions;
    private SpellActions mChannelActions;
    private SpellActions mHitActions;

    public ScriptedSpell(String id, JsonObject template) throws Exception {
        mId = id;
        if (template.has("spell")) {
            // An unknown built-in name throws with both the spell and ability ids, so the template
            // fails to load instead of producing a null spell.
            mBuiltIn = BUILT_IN.get(template.get("spell").getAsString());
            if (mBuiltIn == null) {
                throw new Exception("Unknown spell " + template.get("spell").getAsString() + " in mob ability " + id);
            }
            return;
        }
        mBuiltIn = null;
        mName = template.has("name") ? template.get("name").getAsString() : id;
        // The only required scripted key: if "cooldown" is absent, Gson's get returns null and
        // getAsInt throws, failing the whole template.
        mCooldown = template.get("cooldown").getAsInt();
        mChannelTime = template.has("channel_time") ? template.get("channel_time").getAsInt() : 0;
        // A range of 0 disables targeting: run() stops after the cast actions, and canRun no
        // longer waits for enemies.
        mRange = template.has("range") ? template.get("range").getAsDouble() : 0;
        mPhysical = template.has("physical") ? template.get("physical").getAsDouble() : 0;
        mMagical = template.has("magical") ? template.get("magical").getAsDouble() : 0;
        mCastActions = actions(template, "actions");
        mChannelActions = actions(template, "channel_actions");
        mHitActions = actions(template, "hit_actions");
    }

    private static SpellActions actions(JsonObject template, String key) throws Exception {
        // Each action list is built once here and shared by every spell this template makes for
        // every mob.
        return template.has(key) ? new SpellActions(Core.getInstance(), null, template.getAsJsonArray(key)) : null;
    }

    /** This ability for one mob. */
    public Spell constructSpell(LivingEntity entity, EntityData data) {
        if (mBuiltIn != null) {
            // Built-in spells get a fresh instance per mob and keep their own id, name and channel
            // time; the fields set below apply only to scripted spells.
            return mBuiltIn.apply(entity, data);
        }
        Spell spell = new Spell() {
            @Override
            public void run() {
                if (mCastActions != null) {
                    mCastActions.doActions(entity, entity.getLocation());
                }
                // This check comes after the cast actions, so a range-0 ability still performs
                // them.
                if (mRange <= 0) {
                    return;
                }
                for (LivingEntity target : targets()) {
                    // Damage is dealt only when a multiplier is positive, but hit actions still
                    // run at each target either way; for example physical 1.5 and magical 0 deal
                    // one hit with those multipliers.
                    if (mPhysical > 0 || mMagical > 0) {
                        MetadataUtils.checkOnceThisTick(Core.getInstance(), target, "MobAbilityMetakey");
                        data.abilityDamage(new DamageInfo().target(target).multipliers(mPhysical, mMagical));
                    }
                    if (mHitActions != null) {
                        // Hit actions play at the target's mid-height: for a body 1.8 tall, 0.9
                        // above its feet.
                        mHitActions.doActions(entity, target.getLocation().add(0, target.getHeight() / 2, 0));
                    }
                }
            }

            private List<LivingEntity> targets() {
                // Recomputed on each call, so the enemies found by canRun can differ from those
                // hit by run.
                return Utils.targetsInRange(entity, entity.getLocation(), mRange);
            }

            @Override
            public int cooldownTicks() {
                return mCooldown;
            }

            @Override
            public boolean canRun() {
                // Besides needing a live, valid caster, a ranged ability needs at least one enemy
                // in range, so it is not cast into empty space.
                return entity.isValid() && !entity.isDead() && (mRange <= 0 || !targets().isEmpty());
            }

            @Override
            protected void onChannelTick(int time) {
                // The tick number is unused; the actions follow the caster's current position each
                // tick.
                if (mChannelActions != null) {
                    mChannelActions.doActions(entity, entity.getLocation());
                }
            }
        };
        spell.mId = mId;
        spell.mName = mName;
        // Spell.cast reads this: 0 runs the spell at once, while 20 gives 20 channel ticks and
        // then run().
        spell.mChannelTime = mChannelTime;
        return spell;
    }
}
