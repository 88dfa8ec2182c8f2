/*
 * Casts an instant explosion at the spot the player aims at. cast walks from the eyes in
 * half-block steps for up to 24 steps (12 blocks), stopping at the first damageable entity or just
 * before a solid block. It then plays effects and deals 0.85 of the main weapon's magic damage in
 * a box around that point. Upgrade level adds self knockback with mana at 1, a third charge at 2
 * and a wider radius at 3.
 */
package me.Ralvimex.abilities.weapons.catalysts;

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

public class Burst extends Ability {

    public Burst(Core plugin, Player player) {
        super(plugin, player);
        mId = "Burst";
        mName = "Burst";
        mShortName = "BUR";
        mCooldown = 80;
        mWeapon = WeaponType.CATALYST;
        mCastable = true;

        mCharges = 2;
        mMaxCharges = 2;
        this.mManaCost = 5;
        mDescription = "Instantly creates an explosion at the targeted location within 12 blocks, dealing 85% magic damage to enemies within 3 blocks of the location. This ability has 2 charges.";
    }

    @Override
    public void refreshAbilityProperties() {
        // Sets both the maximum and the current charges, so refreshing the properties also refills
        // them.
        if (mUpgradeLevel >= 2) {
            mMaxCharges = 3;
            mCharges = 3;
        } else {
            mMaxCharges = 2;
            mCharges = 2;
        }
    }

    @Override
    public String cast() {
        Player player = this.mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Location loc = player.getEyeLocation();
        // 24 steps of 0.5 gives the 12-block reach in the description.
        Vector dir = loc.getDirection().multiply(0.5D);
        World world = loc.getWorld();
        boolean cancel = false;

        int i;
        for (i = 0; i < 24; ++i) {
            loc.add(dir);
            // The first dust is drawn for the player alone; the second is shown to anyone within
            // 40 blocks.
            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1F), 0.1F, 0.1F, 0.1F, 1.0F, 1, loc, new Player[]{player});
            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1F), 0.1F, 0.1F, 0.1F, 1.0F, 1, loc, 40.0D);

            // break only leaves the entity loop, so the cancel flag carries the stop out to the
            // step loop.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5D, 0.5D, 0.5D))
                if (Utils.canBeDamaged(player, e)) {
                    cancel = true;
                    break;
                }

            if (cancel) break;

            if (loc.getBlock().getType().isSolid()) {
                // Steps back out of the block so the explosion sits in the open space in front of
                // the wall.
                loc.subtract(dir);
                break;
            }
        }

        ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.0F, 0.0F, 0.0F, 0.225F, 175, loc, 40.0D);

        ParticleEffect.EXPLOSION_LARGE.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, loc, 40.0D);
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.175F, 60, loc, 40.0D);
        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5F, 1.55F);
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5F, 0.9F);
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5F, 0.9F);
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5F, 1.2F);
        double radius = mUpgradeLevel >= 3 ? 4.0D : 3.0D;
        // The half-extents are radius, 3.5 and radius, so level 3 checks an 8x7x8 box and lower
        // levels a 6x7x6 box.
        for (Entity e : loc.getWorld().getNearbyEntities(loc, radius, 3.5D, radius)) {
            if (Utils.canBeDamaged(player, e)) {
                data.abilityMagicalDamage(data.getMainWeapon(), 0.85D, (LivingEntity) e);
                // continue skips the self check for entities that were just damaged.
                continue;
            }

            // Only the caster matches this check; each cast inside the blast returns 2 mana from
            // level 1 on.
            if (mUpgradeLevel >= 1 && e.getUniqueId().equals(player.getUniqueId())) {
                Utils.KnockAway(loc, player, -0.1F, 0.4F);
                data.updateMana(2.0D);
            }
        }

        // Applied whether or not anything was hit.
        putOnCooldown();

        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        // Listed in the same order as the level checks in cast and refreshAbilityProperties:
        // knockback at 1, charges at 2, radius at 3.
        upgrades.addUpgrade("If you are within the blast, you regain 2 mana and are slightly knocked back.", 1);
        upgrades.addUpgrade("Increases the max amount of charges from 2 to 3.", 2);
        upgrades.addUpgrade("Expand the radius of burst from 3 blocks to 4 blocks.", 1);
        return upgrades;
    }
}
