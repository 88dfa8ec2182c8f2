/*
 * Counts consecutive melee hits against one target and, on every fourth, adds bonus stats to that
 * hit's damage event and plays hit effects. The target and the hit count persist between events on
 * this ability instance. Non-melee events leave them untouched, so only a melee hit on another
 * enemy breaks the chain.
 */
package me.Ralvimex.abilities.classes.ranger;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class Suppress extends Ability {
    /**
     * Last melee target, compared by UUID; it is null until the first melee hit.
     */
    private LivingEntity mTarget;
    /**
     * Hits on mTarget since the last target switch or the last bonus.
     */
    private int mHits;

    public Suppress(Core plugin, Player player) {
        super(plugin, player);
        mId = "Suppress";
        mName = mId;
        mClass = ClassType.RANGER;
        mDescription = "If your last 3 basic attacks hit the same enemy and your 4th basic attack hits the same " +
                "enemy, it will deal 20% bonus melee damage. Suppress only gets disrupted when you attack another target.";
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        if (event.isMelee()) {
            Player player = mPlayer;
            LivingEntity damagee = event.getDamagee();
            // A hit on a different target restarts the count at 1 rather than 0, because that hit
            // already counts toward the chain.
            if (mTarget != null && mTarget.getUniqueId().equals(damagee.getUniqueId()))
                mHits++;
            else {
                mTarget = damagee;
                mHits = 1;
            }

            // After a bonus mHits becomes 0, and the next hit on the same target counts as 1, so
            // the bonus lands on hits 4, 8, 12 and so on.
            if (mHits >= 4) {
                // Each bonus is gated on a level threshold of 1, 2 or 3, so upgrade level 2 gives
                // the 30 extra stats and the 0.06 crit chance but no knockback.
                event.setExtraStats(event.getExtraStats() + (mUpgradeLevel >= 1 ? 30 : 20));
                event.setCritChance(event.getCritChance() + (mUpgradeLevel >= 2 ? 0.06 : 0.0));
                event.setKnockbackBonus(event.getKnockbackBonus() + (mUpgradeLevel >= 3 ? 15 : 0));
                mHits = 0;
                Location loc = damagee.getLocation().add(0, damagee.getHeight() / 2, 0);
                World world = loc.getWorld();
                world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.0f);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 1.15f);
                ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, loc, 40);
                ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.IRON_INGOT, (byte) 0),
                        0, 0, 0, 0.25f, 20, loc, 40);
            }
        }
        return true;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Increases the damage bonus of Suppress to 30%", 1);
        upgrades.addUpgrade("Increases the Critical Strike chance of Suppress by 6%", 1);
        upgrades.addUpgrade("Suppress now increases the knockback of the attack by 15%", 1);
        return upgrades;
    }
}
