/*
 * Implements a castable scythe slash that instantly damages targets in front of the player and
 * then plays a short arc animation. Cast first starts the cooldown. It then picks damageable
 * targets in a box around the player whose direction from chest height falls inside a wide cone
 * around the look direction. Each one takes physical ability damage whose multiplier, crit chance
 * and crit multiplier depend on upgrade level and the target's health fraction. At upgrade level
 * 3, a kill shortens the cooldown just started, and a four-tick particle task then draws the
 * slash.
 */
package me.Ralvimex.abilities.weapons.scythes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Decapitation extends Ability {


  public Decapitation(Core plugin, Player player) {
    super(plugin, player);
    mId = "Decapitation";
    mName = "Decapitation";
    mShortName = "DECAP";
    mCooldown = 240;
    mWeapon = WeaponType.SCYTHE;
    mCastable = true;
    mManaCost = 6;
    mDescription = "Make a swift horizontal slash aiming for the target’s throat, dealing 135% physical damage. This has an innate Critical Strike Chance of 25%.";
  }

  @Override
  public String cast() {
    Player player = mPlayer;
    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
    RPGWeapon weapon = data.getMainWeapon();
    // The cooldown starts before the hit loop, so a kill's reduction below applies to this cast's
    // cooldown.
    putOnCooldown();
    // This chest-height origin serves both the facing test and the slash arc. The arc task keeps
    // this fixed point even if the player moves.
    Location loc = player.getLocation().add(0.0D, 1.15D, 0.0D);
    World world = loc.getWorld();
    ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 18, player.getLocation(), 40.0D);
    ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.75F, 70, player.getLocation(), 40.0D);
    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0F, 0.65F);
    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0F, 0.8F);
    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0F, 0.7F);
    Vector dir = player.getEyeLocation().getDirection().normalize();
    double range = weapon.mAttackRange;
    boolean hit = false;
    double critMult = mUpgradeLevel >= 2 ? 2.3 : 2.0;
    // The search box is centred on the player's feet, with half-size range horizontally and 4
    // vertically. The facing test below measures from loc instead.
    for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4.0, range)) {
      if (Utils.canBeDamaged(player, e)) {
        Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
        // The dot product of two unit vectors is the cosine of the angle between them. A value
        // above 0.2 keeps targets within about 78 degrees of the look direction, counting the
        // vertical angle to the target's feet.
        if (dir.dot(toMobVector) > 0.2) {
          LivingEntity le = (LivingEntity) e;
          double maxHealth = le.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
          // At upgrade level 1 and up, a target at or below half its max health gets multiplier
          // 1.70 instead of 1.35 and crit chance 0.40 instead of 0.25. For example, 8 of 20 health
          // is 0.4 and takes the higher values. Both checks use health from before this hit.
          double damage = mUpgradeLevel >= 1 ? (le.getHealth() / maxHealth) <= 0.50 ? 1.70 : 1.35 : 1.35;
          double crit = mUpgradeLevel >= 1 ? (le.getHealth() / maxHealth) <= 0.50 ? 0.40 : 0.25 : 0.25;
          data.abilityDamage(weapon, new double[]{damage, 0}, le, critMult, crit, false, 0, this);
          // The check runs after the damage, so each kill at upgrade level 3 changes the cooldown
          // by -40. Several kills in one cast apply it once each.
          if (mUpgradeLevel >= 3 && le.getHealth() <= 0.0D) {
            mPlugin.mCooldowns.updateCooldown(mPlayer, this, -40);
          }
          hit = true;
          Location l = e.getLocation().add(0.0D, e.getHeight() / 2.0D, 0.0D);
          ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0),
              0.4F, 0.4F, 0.4F, 0.135F, 20, l, 40.0D);
          ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0),
              0.4F, 0.4F, 0.4F, 0.135F, 40, l, 40.0D);
          ParticleEffect.CRIT_MAGIC.display(player, 0.0F, 0.0F, 0.0F, 0.55F, 60, l, 40.0D);
        }
      }
    }
    // Impact sounds play once per cast, however many targets were hit.
    if (hit) {
      world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75F, 1.4F);
      world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75F, 0.85F);
      world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75F, 1.5F);
      world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.75F, 0.85F);
    }
    new BukkitRunnable() {
      double d = 30.0D;

      @Override
      public void run() {
        // Each frame draws a 60-degree arc of 12 points per ring, from radius 1 up to below range,
        // tilted 15 degrees about Z. Sweep effects appear on the outer rings where r >= range - 1.
        for (double r = 1.0D; r < range; r += 0.5D) {
          for (double degree = d; degree < d + 60.0D; degree += 5.0D) {
            double radian1 = Math.toRadians(degree);
            Vector vec = new Vector(Math.cos(radian1) * r, 0.0D, Math.sin(radian1) * r);
            vec = VectorUtils.rotateZAxis(vec, 15);
            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
            vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
            Location l = loc.clone().add(vec);
            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(160, 0, 0), 1), 0.0F,
                0.0F, 0.0F, 0.1F, 1, l, 40.0D);
            ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.035F, 1, l, 40.0D);
            if (r >= range - 1) {
              ParticleEffect.SWEEP_ATTACK.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, l, 40.0D);
            }
          }
        }
        // d runs 30, 60, 90 and 120, and the task stops once it reaches 150. The slash thus lasts
        // four ticks and sweeps from 30 to 175 degrees.
        d += 30;
        if (d >= 150.0D) {
          this.cancel();
        }
      }
    }.runTaskTimer(mPlugin, 0, 1);
    return null;
  }

  @Override
  public AbilityUpgrade getUpgrades() {
    // The entries describe, in order, what cast gates on mUpgradeLevel >= 1, >= 2 and >= 3.
    AbilityUpgrade upgrades = new AbilityUpgrade(this);
    upgrades.addUpgrade("Attacking enemies with less than 50% HP increases Critical Strike Chance by 15% and the base physical damage by 35%.", 1);
    upgrades.addUpgrade("Increase the Critical Strike Damage of Decapitation by 30%.", 2);
    upgrades.addUpgrade("Killing a target with Decapitation reduces its cooldown by 2 seconds.", 1);
    return upgrades;
  }
}
