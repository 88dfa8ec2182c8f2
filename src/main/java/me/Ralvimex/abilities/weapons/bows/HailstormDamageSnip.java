/*
 * Deals Hailstorm's damage to each entity the snip is run on, skipping anything that is not living
 * or cannot be damaged by the player. At upgrade level two and above it reads and bumps a
 * per-target hit count kept on the shared Hailstorm instance. At level three each such hit also
 * shifts the ability's cooldown by -10.
 */
package me.Ralvimex.abilities.weapons.bows;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

class HailstormDamageSnip extends CodeSnip {
    final Player player;
    final boolean quickshot;
    final Ability ability;
    final PlayerData data;
    final RPGWeapon weapon;
    final Hailstorm hailstorm;

    HailstormDamageSnip(Hailstorm hailstorm, Player player, boolean quickshot, Ability ability, PlayerData data, RPGWeapon weapon) {
        this.hailstorm = hailstorm;
        this.player = player;
        this.quickshot = quickshot;
        this.ability = ability;
        this.data = data;
        this.weapon = weapon;
    }

    @Override
    public void runOnTarget(Entity entity) {
        if (entity instanceof LivingEntity && Utils.canBeDamaged(player, entity)) {
            // Quickshot arrows start from a base of 1.0 and other shots from 1.1.
            double damage = quickshot ? 1D : 1.1D;
            if (hailstorm.mUpgradeLevel >= 2) {
                // Each previous hit on this target adds 5% damage.
                Integer hits = hailstorm.mHits.get(entity.getUniqueId());
                if (hits == null)
                    hits = 0;
                // Example: a normal shot on a target already hit twice gets 1.1 + 0.05 * 2 = 1.2.
                damage += (0.05D * hits);
                // The count is stored only after the bonus is computed, so the first hit on a
                // target gets no bonus.
                hailstorm.mHits.put(entity.getUniqueId(), hits + 1);

                if (hailstorm.mUpgradeLevel >= 3) {
                    // Reduce this cooldown.
                    hailstorm.mPlugin.mCooldowns.updateCooldown(hailstorm.mPlayer, ability, -10);
                }
            }

            // The bonus-adjusted value goes in the first slot of the damage array, and the second
            // slot stays zero.
            data.abilityDamage(weapon, new double[] { damage, 0 }, (LivingEntity) entity, 2, 0F, false, 0, ability);
        }
    }
}
