/*
 * A dagger ability whose cast first pushes the player backwards and then runs a thrust forward
 * from wherever the player is at that moment, damaging what the thrust touches. The backward push
 * comes from the reversed look direction at the start of the cast. The thrust is a straight run of
 * points, and each damageable entity near those points is hit once. refreshAbilityProperties sets
 * the number of charges from the upgrade level. The cooldown starts only after every hit has been
 * applied.
 */
package me.Ralvimex.abilities.weapons.daggers;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class FleetingStab extends Ability {
    public FleetingStab(Core plugin, Player player) {
        super(plugin, player);
        mId = "Fleeting Stab";
        mName = "Fleeting Stab";
        mShortName = "FLEE";
        mCooldown = 140;
        mWeapon = WeaponType.DAGGER;
        mCastable = true;
        mManaCost = 4;
        mDescription =
                "Quickly thrust your dagger forward dealing 110% physical damage and leap backwards. This ability has " +
                        "1.5 blocks of additional range.";
    }

    @Override
    public void refreshAbilityProperties() {
        // From level 2 there are two charges. Current charges are reset together with the maximum,
        // so a refresh also refills them.
        if (mUpgradeLevel >= 2) {
            mMaxCharges = 2;
            mCharges = 2;
        } else {
            mMaxCharges = 1;
            mCharges = 1;
        }
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        World world = player.getWorld();
        Location loc = player.getLocation().add(0, 0, 0);
        // Leap backwards
        Vector dir = loc.getDirection().normalize().multiply(-1);
        ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.125f, 30, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.125f, 60, loc, 40);
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.75f);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 1f);
        // The leap speed is 0.8 at level 0 and rises to 0.9 from level 1.
        double magnitude = mUpgradeLevel >= 1 ? 0.9 : 0.8;
        // The vertical part is replaced before normalizing, so the leap always has lift. For a
        // level gaze along +x, dir is (-1,0,0), which becomes (-1,0.325,0), normalizes to about
        // (-0.951,0.309,0) and scales to about (-0.761,0.247,0) at magnitude 0.8. Looking straight
        // down leaves only the Y part, so the leap goes straight up.
        Vector vel = dir.clone().setY(0.325).normalize().multiply(magnitude);
        Utils.setVelocity(player, vel);

        // Thrust forward, hitting each enemy along the path once
        Ability abil = this;
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 12, player.getLocation(),
                40);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);
        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.4f);
        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.45f);
        // The location is read again at chest height, and the direction is taken without the
        // reversal, so the thrust points where the player faces.
        loc = player.getLocation().add(0, 1.1, 0);
        dir = loc.getDirection().normalize();
        RPGWeapon weapon = data.getMainWeapon();
        // For a weapon attack range of 2, the range is 3.5. The loop then runs while i < 10.5,
        // giving 11 steps of 0.3333 blocks, about 3.67 blocks in total.
        double range = weapon.mAttackRange + 1.5;
        // Crit chance is 0.02, or 0.07 from level 3.
        double crit = 0.02 + (mUpgradeLevel >= 3 ? 0.05 : 0);
        List<LivingEntity> hit = new ArrayList<>();
        for (int i = 0; i < range * 3; i++) {
            loc.add(dir.clone().multiply(0.3333));
            ParticleEffect.SMOKE_NORMAL.display(player, 0.15f, 0.15f, 0.15f, 0.01f, 3, loc,
                    40);
            ParticleEffect.CRIT.display(player, 0.2f, 0.2f, 0.2f, 0.3f, 5, loc, 40);
            // The search box reaches 0.5 blocks each way around every sampled point. Neighbouring
            // points overlap, so the hit list is what keeps one entity from being damaged on
            // several steps.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if (!hit.contains(e) && Utils.canBeDamaged(player, e)) {
                    // The cast to LivingEntity happens only after canBeDamaged has accepted the
                    // entity.
                    LivingEntity entity = (LivingEntity) e;
                    data.abilityDamage(weapon, new double[]{1.1, 0}, entity, 2, crit, false,
                            0, abil);
                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, loc, 40);
                    loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 1.15f);
                    hit.add(entity);
                }
            }
        }
        // loc has been advanced by the loop, so the sweep shows at the far end of the thrust.
        ParticleEffect.SWEEP_ATTACK.display(player, 0.25f, 0.25f, 0.25f, 0f, 3, loc, 40);
        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Increases the magnitude of the backleap slightly.", 1);
        upgrades.addUpgrade("Fleeting Stab gains a second charge.", 2);
        upgrades.addUpgrade("Increases the Critical Strike Chance for Fleeting Stab by 5%.",
                1);
        return upgrades;
    }
}
