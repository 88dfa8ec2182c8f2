/*
 * Performs an instant sword thrust entirely within cast(): it walks a sample point forward from
 * chest height, draws particles along the way and damages what it touches. The first target takes
 * the main hit. From upgrade level 1 the thrust continues into later targets at lower damage,
 * level 2 adds a lunge and knockback when sprinting, and level 3 passes a penetration value into
 * each damage call. The list of hit entities keeps any target from being struck twice across
 * overlapping sample points.
 */
package me.Ralvimex.abilities.weapons.swords;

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
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Pierce extends Ability {

    public Pierce(Core plugin, Player player) {
        super(plugin, player);
        mId = "Pierce";
        mName = "Pierce";
        mShortName = "PRCE";
        mCooldown = 60;
        mWeapon = WeaponType.SWORD;
        mCastable = true;
        mManaCost = 4;
        mDescription = "Thrusts out your sword in front of you for extra range, dealing 135% physical damage to the first enemy hit. " +
                "This has an additional base range of 1 block.";
    }

    @Override
    public String cast() {
        Player player = mPlayer;

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();

        World world = player.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0, 0, 0.15f, 12, player.getLocation(), 40.);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40.);

        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15f);

        Location loc = player.getLocation().add(0, 1.1, 0);
        Vector dir = loc.getDirection().normalize();

        // vel replaces the Y of the view direction with 0.25 before normalizing, so the lunge
        // always rises a little: looking level, (1, 0.25, 0) becomes about (0.97, 0.24, 0), and
        // scaled by 0.65 about (0.63, 0.16, 0).
        Vector vel = dir.clone().setY(0.25).normalize().multiply(0.65);

        // The lunge and the knockback both need level 2 and sprinting at cast time.
        boolean push = this.mUpgradeLevel >= 2 && player.isSprinting();

        if (push) {
            Utils.setVelocity(player, vel);
        }

        // Passed as the penetration argument of every damage call below; zero below level 3.
        double penetration = this.mUpgradeLevel >= 3 ? 0.15 : 0;

        boolean cancel = false;
        
        List<LivingEntity> hit = new ArrayList<>();
        // Step forward in thirds of a block over the attack range plus one block
        for (int i = 0; i < (weapon.mAttackRange + 1) * 3; i++) {
            // For an attack range of 3 the loop runs 12 steps of a third of a block, reaching
            // about 4 blocks.
            loc.add(dir.clone().multiply(0.3333));

            ParticleEffect.EXPLOSION_NORMAL.display(player, 0.15f, 0.15f, 0.15f, 0.1f, 1, loc, 40.);
            ParticleEffect.CRIT.display(player, 0.2f, 0.2f, 0.2f, 0.3f, 5, loc, 40.);
            ParticleEffect.CRIT.display(player, 0.05f, 0.05f, 0.05f, 0.1f, 3, loc, 40.);
            ParticleEffect.FLAME.display(player, 0.15f, 0.15f, 0.15f, 0.05f, 1, loc, 40.);

            // Sweep particles appear only on the last two blocks of the path: with range 3, from
            // step 6 of steps 0 to 11.
            if (i >= (weapon.mAttackRange - 1) * 3) {
                ParticleEffect.SWEEP_ATTACK.display(player, 0.15f, 0.15f, 0.15f, 0, 1, loc, 40.);
            }

            // Neighbouring samples are a third of a block apart but each checks a one-block cube,
            // so the same entity is found several times; the hit list filters those repeats.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if (hit.contains(e) || !Utils.canBeDamaged(player, e)) continue;
                // The cast relies on canBeDamaged passing only LivingEntity instances; any other
                // entity would throw ClassCastException here.
                LivingEntity entity = (LivingEntity) e;

                // An empty list means this is the first target of the thrust, which takes 135%.
                if (hit.size() <= 0) {
                    data.abilityDamage(weapon, new double[]{1.35, 0}, entity, 2, 0.02, false, 0, 0, penetration, this);

                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, loc, 40.);
                    ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40.);
                    
                    loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
                    loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1.15f);


                    // Below level 1 the thrust stops at the first target: break leaves the entity
                    // loop and cancel leaves the stepping loop, before the target is pushed or
                    // recorded.
                    if (!(this.mUpgradeLevel >= 1)) {
                        cancel = true;
                        break;
                    }
                } else {
                    // Targets after the first take 50%.
                    data.abilityDamage(weapon, new double[]{0.5, 0}, entity, 2, 0.02, false, 0, 0, penetration, this);
                }

                if (push) {
                    // Knockback is 1.75 times the lunge plus 0.15 upward; for a level view that is
                    // about (1.10, 0.43, 0).
                    Utils.setVelocity(entity, vel.clone().multiply(1.75).add(new Vector(0, 0.15, 0)));
                }

                hit.add(entity);
            }

            if (cancel) break;
        }
        
        // The cooldown starts whether or not anything was hit.
        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Pierce will now pierce through the first target and hit the ones behind them, dealing 50% physical damage.", 1);
        upgrades.addUpgrade("Sprinting and casting Pierce will lunge you forward a small distance, as well as pushing enemies hit back.", 2);
        upgrades.addUpgrade("Pierce now has 15% Defense Penetration.", 1);
        return upgrades;
    }
    
}
