/*
 * Runs a channelled heal as a repeating task. Each tick it advances a charge bar and shows
 * particles on the caster. When the bar fills, it turns the caster's healing stats into an amount
 * and heals the target. If either player has a non-null mBody, or the heal's player goes offline,
 * the task aborts instead. It shares state with its Heal: mRunnable is cleared when the task ends,
 * and mCharges is raised only on abort.
 */
package me.Ralvimex.abilities.classes.cleric;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.events.HealType;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class HealRunnable extends BukkitRunnable {
    int t = 0;
    float pitch = 0.25f;

    final PlayerData data;
    final Player player;
    final ChargeBar bar;
    final Ability ability;
    final PlayerData targetData;
    final RPGWeapon weapon;
    final double damage;
    final Player pTarget;
    final World world;

    final Heal heal;

    HealRunnable(Heal heal, PlayerData data, Player player, ChargeBar bar, Ability ability,
                 PlayerData targetData, RPGWeapon weapon, double damage, Player pTarget, World world) {
        this.heal = heal;
        this.data = data;
        this.player = player;
        this.bar = bar;
        this.ability = ability;
        this.targetData = targetData;
        this.weapon = weapon;
        this.damage = damage;
        this.pTarget = pTarget;
        this.world = world;
    }

    /**
     * Abort path: calls updateMana with the heal's mana cost, plays effects, resets the bar, adds
     * one charge back and removes the ability's cooldown. The normal finish in run() calls
     * super.cancel() directly so it skips these steps.
     */
    public void cancel() {
        super.cancel();

        data.updateMana(heal.getManaCost());
        Location loc = player.getLocation().add(0, 1, 0);
        loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.5f, 0);
        loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0);
        ParticleEffect.END_ROD.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 25, loc, 40);
        ParticleEffect.FIREWORKS_SPARK.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 10, loc, 40);
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);

        bar.reset();
        heal.mCharges++;
        heal.mPlugin.mCooldowns.removeCooldown(player, ability);
        // Clearing this reference on the Heal shows that no channel is active any more.
        heal.mRunnable = null;
    }

    public void run() {
        ++t;

        // The check runs before the bar moves, so a channel interrupted on any tick never reaches
        // the heal.
        if (targetData.mBody != null || data.mBody != null || !heal.mPlayer.isOnline()) {
            this.cancel();
            return;
        }

        Location ploc = player.getLocation();
        ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1, 2,
                ploc.clone().add(0, 1, 0), 40);

        // super.cancel() is used here rather than this.cancel(). Calling this.cancel() would also
        // pass the mana cost to updateMana, restore a charge and clear the cooldown after a
        // successful heal.
        if (bar.nextTick()) {
            super.cancel();
            bar.reset();
            heal.mRunnable = null;

            DamageInfo info = new DamageInfo();
            info.weapon = weapon;
            // Only the second multiplier is nonzero, and only resultingMagicalDamage is used
            // afterwards as the heal amount.
            info.multipliers = new double[]{0, damage};
            info.extraStats = data.getStat(Stat.SKILL_DAMAGE) + data.getStat(Stat.HEALING_DONE);
            info.extraPower = data.getStat(Stat.HEALING_POWER);
            data.generateDamage(info);
            double newHealth = Utils.healEntity(pTarget, player, info.resultingMagicalDamage, HealType.SPELL, true);

            // From upgrade level 3, a heal whose returned health exceeds the target's mMaxHealth
            // also calls updateMana(2).
            if (heal.mUpgradeLevel >= 3 && newHealth > targetData.mMaxHealth) {
                data.updateMana(2);
            }

            world.playSound(pTarget.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1, 1.5f);
            world.playSound(pTarget.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 0.75f, 2f);
            Location loc = pTarget.getLocation().add(0, 1, 0);
            ParticleEffect.END_ROD.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 25, loc, 40);
            ParticleEffect.FIREWORKS_SPARK.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40);
            ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1, 40, loc, 40);
        }
    }
}
