/*
 * Sends a lance forward from the caster's eyes in half-block steps and stops at the first solid
 * block. At each step it damages every damageable entity within 0.75 blocks on each axis. A set of
 * entities already hit makes each target take damage once per cast, even though the search boxes
 * of neighbouring steps overlap. Upgrade levels change the reach, the damage multiplier and a mana
 * refund for each enemy. The cooldown starts whether or not anything was hit.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import java.util.HashSet;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Catalyst ability: a straight lance of mana that pierces every enemy along the look direction
 * until it reaches its length or a wall.
 */
public class ManaLance extends Ability {

    public ManaLance(Core plugin, Player player) {
        super(plugin, player);
        mId = "Mana Lance";
        mName = "Mana Lance";
        mShortName = "LNC";
        // 100 ticks, which is 5 seconds.
        mCooldown = 100;
        mWeapon = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 6;
        mDescription = "Fires a lance of mana that pierces through every enemy in a 10 block line, dealing 120% magic damage to each.";
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Location loc = player.getEyeLocation();
        // getDirection is a unit vector, so halving it moves the point 0.5 blocks per step.
        Vector dir = loc.getDirection().multiply(0.5);
        World world = loc.getWorld();
        // At level 2 or higher this is 150% instead of 120%.
        double multiplier = mUpgradeLevel >= 2 ? 1.5 : 1.2;
        // Half-block steps: 20 reach 10 blocks, 28 reach 14 blocks.
        int steps = mUpgradeLevel >= 1 ? 28 : 20;

        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.5f, 1.4f);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 1.6f);

        // Each step searches a 1.5-block box, so one entity is usually found by about three steps
        // in a row (1.5 / 0.5). add returns false after the first time, which skips the repeat
        // damage and the repeat refund.
        Set<Entity> hit = new HashSet<>();
        for (int i = 0; i < steps; i++) {
            loc.add(dir);
            // The check comes before the damage, so the step inside a wall hurts nothing and
            // entities behind the wall are never reached.
            if (loc.getBlock().getType().isSolid()) {
                ParticleEffect.CRIT_MAGIC.display(player, 0.1f, 0.1f, 0.1f, 0.5f, 20, loc, 40);
                break;
            }
            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.2f), 0.05f, 0.05f, 0.05f, 1, 2, loc, 40);
            ParticleEffect.CRIT_MAGIC.display(player, 0.05f, 0.05f, 0.05f, 0.1f, 1, loc, 40);

            // getNearbyEntities takes half-sizes, so 0.75 on each axis searches a 1.5-block cube
            // centred on the step.
            for (Entity e : world.getNearbyEntities(loc, 0.75, 0.75, 0.75)) {
                // canBeDamaged is tested first so entities that are not valid targets never enter
                // the set.
                if (Utils.canBeDamaged(player, e) && hit.add(e)) {
                    data.abilityMagicalDamage(data.getMainWeapon(), multiplier, (LivingEntity) e);
                    world.playSound(e.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 1.4f);
                    // Upgrade 3: each enemy pierced returns 1 mana.
                    if (mUpgradeLevel >= 3) {
                        // The refund is per distinct enemy: a lance through 4 enemies returns 4
                        // mana.
                        data.updateMana(1);
                    }
                }
            }
        }

        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        // The entries follow the level checks in cast: level 1 gives 28 steps, level 2 gives 1.5
        // damage, and level 3 gives the mana refund.
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("The lance reaches 14 blocks.", 1);
        upgrades.addUpgrade("Mana Lance deals 150% magic damage.", 2);
        upgrades.addUpgrade("Each enemy pierced returns 1 mana.", 1);
        return upgrades;
    }
}
