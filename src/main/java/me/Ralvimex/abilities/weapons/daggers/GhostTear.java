/*
 * A dagger blink. The cast steps a destination forward along the look direction, sliding
 * horizontally if it meets a solid block, and teleports the player there. It then walks a line of
 * points from the start to the destination, collecting damageable entities near that path. The
 * cooldown is started before those entities are damaged, so crit refunds from level 2 shorten the
 * cooldown just set. Level 1 adds a second charge and level 3 raises crit chance.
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

public class GhostTear extends Ability {
    public GhostTear(Core plugin, Player player) {
        super(plugin, player);
        mId = "Ghost Tear";
        mName = "Ghost Tear";
        mShortName = "GHO";
        mCooldown = 100;
        mWeapon = WeaponType.DAGGER;
        mCastable = true;
        mManaCost = 3;
        mDescription =
                "Blinks forward 4 blocks, reappearing and dealing 120% physical damage to enemies in the path " + "of your blink.";
    }

    private void particleEffect(Player player) {
        // The player overload moves the effect one block up from the feet.
        particleEffect(player.getLocation().add(0, 1, 0));
    }

    private void particleEffect(Location loc) {
        ParticleEffect.SMOKE_LARGE.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.075f, 10, loc,
                40);
        ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
        ParticleEffect.CRIT.display(mPlayer, 0f, 0f, 0f, 0.65f, 45, loc, 40);
        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.45f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.25f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1, 1.2f);
    }

    @Override
    public void refreshAbilityProperties() {
        // From level 1 there are two charges, and both the maximum and current counts are reset.
        if (mUpgradeLevel >= 1) {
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
        RPGWeapon weapon = data.getMainWeapon();
        // The start point sits 0.1 above the feet. Each step checks the block at the stepped
        // point.
        Location loc = player.getLocation().add(0, 0.1, 0);
        Vector dir = loc.getDirection();
        Location to = loc.clone();
        particleEffect(player);
        // Ten half-block steps along the unit look direction reach at most 5 blocks.
        for (int i = 0; i < 10; i++) {
            to.add(dir.clone().multiply(0.5));
            // On a solid block, the step is undone and retried with the vertical part dropped.
            // Once flattened, dir stays flat for the remaining steps. If the flat step is also
            // solid, the blink stops at the last free point.
            if (to.getBlock().getType().isSolid()) {
                to.subtract(dir.clone().multiply(0.5));
                dir.setY(0).normalize();
                to.add(dir.clone().multiply(0.5));
                if (to.getBlock().getType().isSolid()) {
                    to.subtract(dir.clone().multiply(0.5));
                    break;
                }
            }
        }
        // to is a clone of loc, so the teleport keeps the pitch and yaw from the start of the
        // cast.
        player.teleport(to);
        particleEffect(to.clone().add(0, 0.9, 0));
        player.setVelocity(player.getLocation().getDirection().normalize().multiply(0.5));
        // Damage
        Vector dir_to = Utils.getDirectionTo(to, loc).multiply(0.5);
        // The sweep starts at the original spot, 0.9 above it, and moves toward the destination.
        Location pLoc = loc.clone().add(0, 0.9, 0);
        List<Entity> ents = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            pLoc.add(dir_to);
            ParticleEffect.SWEEP_ATTACK.display(player, 0.25f, 0.4f, 0.4f, 0f, 2, pLoc, 40);
            ParticleEffect.SMOKE_NORMAL.display(player, 0.2f, 0.4f, 0.2f, 0.1f, 4, pLoc, 40);
            ParticleEffect.EXPLOSION_NORMAL.display(player, 0.1f, 0.4f, 0.1f, 0f, 2, pLoc, 40);
            ParticleEffect.CRIT.display(player, 0.2f, 0.4f, 0.2f, 0.15f, 12, pLoc, 40);
            // The check runs before the entity scan, so the point that triggers the stop collects
            // nothing. For a flat 5-block blink with half-block steps, 4.5 blocks along is about
            // 1.03 from to because of the 0.9 height gap. The loop therefore stops at 5.0
            // (distance 0.9) and scans the first 9 points. The 100-step limit caps the loop
            // otherwise.
            if (pLoc.distance(to) < 1) {
                break;
            }
            // The box reaches 2 blocks each way, so the sweep covers a band much wider than the
            // step size. The list keeps each entity once.
            for (Entity e : pLoc.getWorld().getNearbyEntities(pLoc, 2, 2, 2)) {
                if (Utils.canBeDamaged(player, e)) {
                    if (!ents.contains(e)) {
                        ents.add(e);
                    }
                }
            }
        }
        // Crit chance is 0.02, or 0.09 from level 3.
        double crit = 0.02 + (mUpgradeLevel >= 3 ? 0.07 : 0);
        // Put on cooldown before the hits, so the refunds below shorten this cooldown.
        putOnCooldown();
        // abilityDamage is on the left of the &&, so every collected enemy is damaged at any
        // level. Its result only matters from level 2.
        for (Entity ent : ents) {
            LivingEntity le = (LivingEntity) ent;
            // From level 2, every critical hit cuts 40 ticks off the cooldown. A cast that crits
            // several enemies can trigger this several times.
            if (data.abilityDamage(weapon, new double[]{1.2, 0}, le, 2, crit, false, 0, this) && mUpgradeLevel >= 2) {
                mPlugin.mCooldowns.updateCooldown(mPlayer, this, -40);
            }
        }
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Gain a second charge of Ghost Tear.", 1);
        upgrades.addUpgrade("If Ghost Tear critical hits, reduce the cooldown of the " + "next charge by 2 seconds.", 2);
        upgrades.addUpgrade("Increase the critical hit rate of Ghost Tear by 7%.", 1);
        return upgrades;
    }
}
