/*
 * Implements a castable scythe ability. Casting slows the player and launches a spinning scythe
 * that glides forward while slowing down. For 60 ticks it draws two rotating blade arcs and deals
 * magical damage to targets near it. The spin task is held in mRunnable, which cast,
 * onAbilityRecast and the task itself share, and it is non-null only while a spin runs. At upgrade
 * level 2 and up, cancelling that task through its overridden cancel ends the spin with an
 * expanding ring and a heavier damage burst. The natural end bypasses the override and stops
 * without the burst.
 */
package me.Ralvimex.abilities.weapons.scythes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CruelRevolution extends Ability {
  /**
   * Running spin task, or null once it ends; at upgrade level 2 and up, its presence decides
   * whether a recast detonates the scythe.
   */
  private BukkitRunnable mRunnable = null;

  public CruelRevolution(Core plugin, Player player) {
    super(plugin, player);
    mId = "Cruel Revolution";
    mName = "Cruel Revolution";
    mShortName = "REV";
    mCooldown = 280;
    mWeapon = WeaponType.SCYTHE;
    mCastable = true;
    mManaCost = 8;
    mDescription = "Lose 45% of your total movement speed and throws a phantom scythe in front of you, manipulating " +
        "mana to rotate it swiftly for 3 seconds. Deals 80% magical damage to enemies within its radius every 0.5 " +
        "seconds";
  }

  @Override
  public boolean onAbilityRecast() {
    // This acts only while a spin runs at upgrade level 2 or higher. The cancel call goes through
    // the task's overridden cancel, so the scythe explodes where it currently is. The reference is
    // cleared here because the override does not clear it.
    if (mUpgradeLevel >= 2 && mRunnable != null) {
      mRunnable.cancel();
      mRunnable = null;
      return true;
    }
    return false;
  }

  @Override
  public String cast() {
    // At upgrade level 2 and up, casting again during a running spin first detonates the old
    // scythe, the same way a recast does.
    if (mUpgradeLevel >= 2 && mRunnable != null) {
      mRunnable.cancel();
      mRunnable = null;
    }
    Player player = mPlayer;
    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
    RPGWeapon weapon = data.getMainWeapon();
    // Upgrade level 3 swaps in the second slow status. The status gets 60 for mTime, the same
    // count that ends the spin task, and is started at once.
    TemporaryStatus status = data.addTemporaryStatus(mUpgradeLevel >= 3 ? TemporaryStatuses.CRUEL_REVOLUTION_SLOW_II : TemporaryStatuses.CRUEL_REVOLUTION_SLOW);
    status.mTime = 60;
    status.mEntity = player;
    status.run();

    // loc is final but mutable. The spin task moves it each tick and the explosion in cancel reads
    // it, so the burst happens wherever the scythe currently is.
    final Location loc = player.getLocation().add(0.0, 1.2, 0.0);
    // The step starts at 1.5 blocks and shrinks by a factor of 0.65 each tick (1.5, 0.975, 0.634,
    // ...). That geometric series sums to about 1.5 / 0.35 ≈ 4.3 blocks, so the scythe glides out
    // and comes to rest.
    final Vector dir = loc.getDirection().multiply(1.5);
    World world = loc.getWorld();
    ParticleEffect.SMOKE_LARGE.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 18, player.getLocation(), 40.0D);
    ParticleEffect.CRIT_MAGIC.display(player, 0.0F, 0.0F, 0.0F, 0.75F, 70, player.getLocation(), 40.0D);
    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0F, 0.7F);
    world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.0F, 1.25F);
    world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.0F, 0.85F);
    world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0F, 0.85F);
    // The weapon's attack range sets the blade radius, the size of the explosion ring and the
    // horizontal half-size of both hit boxes.
    final double range = weapon.mAttackRange;
    mRunnable = new BukkitRunnable() {
      // t counts the ticks run. d is the start angle of the first blade arc and advances 30
      // degrees per tick. hit holds targets struck within the last 10 ticks.
      int t = 0;
      double d = 30.0D;
      List<UUID> hit = new ArrayList<>();

      // An external cancel (early recast) makes the scythe explode
      @Override
      public void cancel() {
        // The timer stops before the burst, so the burst runs once and the spin deals no further
        // ticks.
        super.cancel();
        if (mUpgradeLevel >= 2) {
          ParticleEffect.CRIT_MAGIC.display(player, 0.0F, 0.0F, 0.0F, 0.75F, 60, loc, 40.0D);
          world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25F, 0.75F);
          world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.25F, 1.45F);
          new BukkitRunnable() {
            double radius = 0.0D;

            @Override
            public void run() {
              // Each tick of the ring task widens the ring three times by 0.5 and draws 72 points
              // per ring, one every 5 degrees, tilted and turned like the blades. With range 3,
              // the first two ticks reach 1.5 and 3.0, and the third stops at 4.0 once radius
              // reaches range + 1.
              for (int i = 0; i < 3; i++) {
                radius += 0.5;
                for (double degree = 0.0; degree < 360; degree += 5) {
                  double radian1 = Math.toRadians(degree);
                  Vector vec = new Vector(FastMath.cos(radian1) * radius, 0.0, Math.sin(radian1) * radius);
                  vec = VectorUtils.rotateZAxis(vec, 20);
                  vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                  vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                  Location l = loc.clone().add(vec);
                  ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.1F, 1, l, 40.0D);
                  ParticleEffect.CRIT_MAGIC.display(player, 0.0F, 0.0F, 0.0F, 0.05F, 1, l, 40.0D);
                }
                if (radius >= range + 1.0D) {
                  this.cancel();
                  return;
                }
              }
            }
          }.runTaskTimer(mPlugin, 0, 1);
          // The burst hits every damageable target in the box at multiplier 1.25 without
          // consulting the hit list, so a target just struck by the spin is hit again.
          for (Entity e : loc.getWorld().getNearbyEntities(loc, range, 4.0, range)) {
            if (Utils.canBeDamaged(player, e)) {
              data.abilityMagicalDamage(weapon, 1.25, (LivingEntity) e);
            }
          }
        }
      }

      @Override
      public void run() {
        // The scythe moves before the step shrinks, so the first tick covers the full 1.5 blocks.
        loc.add(dir);
        dir.multiply(0.65);
        // Sounds play only on even ticks (0, 2, 4, ...), half as often as the particles.
        if (t % 2 == 0) {
          world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.0F, 1.15F);
          world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 0.85F, 1.45F);
        }
        t++;
        // Rings run from 0.5 in steps of 0.5 while below range. Each ring has two opposite
        // 40-degree arcs of 8 points, from d to d + 35 and from d + 180 to d + 215. The arcs are
        // rotated 20 degrees about Z, then by the scythe location's pitch and yaw.
        for (double r = 0.5D; r < range; r += 0.5D) {
          for (double degree = d; degree < d + 40.0D; degree += 5.0D) {
            double radian1 = Math.toRadians(degree);
            Vector vec = new Vector(FastMath.cos(radian1) * r, 0.0D, Math.sin(radian1) * r);
            vec = VectorUtils.rotateZAxis(vec, 20);
            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
            vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
            Location l = loc.clone().add(vec);
            ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.035F, 1, l, 40.0D);
            ParticleEffect.CRIT_MAGIC.display(player, 0.0F, 0.0F, 0.0F, 0.01F, 1, l, 40.0D);
            // d starts at 30 and grows by 30, so it stays a multiple of 10. This check therefore
            // picks 4 of the 8 points on the outermost ring for sweep effects.
            if ((r >= range - 0.5) && (degree % 10.0D == 0.0D)) {
              ParticleEffect.SWEEP_ATTACK.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, l, 40.0D);
            }
          }
          for (double degree = d + 180.0D; degree < d + 220.0D; degree += 5.0D) {
            double radian1 = Math.toRadians(degree);
            Vector vec = new Vector(FastMath.cos(radian1) * r, 0.0D, FastMath.sin(radian1) * r);
            vec = VectorUtils.rotateZAxis(vec, 20);
            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
            vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
            Location l = loc.clone().add(vec);
            ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.035F, 1, l, 40.0D);
            ParticleEffect.CRIT_MAGIC.display(player, 0.0F, 0.0F, 0.0F, 0.01F, 1, l, 40.0D);
            if ((r >= range - 0.5) && (degree % 10.0D == 0.0D)) {
              ParticleEffect.SWEEP_ATTACK.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, l, 40.0D);
            }
          }
        }
        // The hit box is range by 4 by range around the moving scythe. A target is skipped while
        // its id is in hit.
        for (Entity e : loc.getWorld().getNearbyEntities(loc, range, 4.0, range)) {
          if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(player, e)) {
            data.abilityMagicalDamage(weapon, 0.85, (LivingEntity) e);
            hit.add(e.getUniqueId());
            // The id is removed 10 ticks later, so one target takes this hit at most once per 10
            // ticks while it stays inside.
            new BukkitRunnable() {
              @Override
              public void run() {
                hit.remove(e.getUniqueId());
              }
            }.runTaskLater(mPlugin, 10L);
          }
        }
        // Each arc is 40 degrees wide and d moves 30, so consecutive frames overlap and the blades
        // turn a full circle every 12 ticks.
        d += 30;
        // The natural end calls super.cancel directly and skips the override, so it never
        // explodes. Clearing mRunnable makes a later recast return false.
        if (t >= 60) {
          // Natural end: stop without the explosion
          super.cancel();
          hit.clear();
          mRunnable = null;
        }
      }
    };
    mRunnable.runTaskTimer(mPlugin, 0, 1);
    putOnCooldown();
    return null;
  }

  @Override
  public AbilityUpgrade getUpgrades() {
    // The second and third entries describe what cast gates on mUpgradeLevel >= 2 (the recast
    // explosion) and >= 3 (the second slow status).
    AbilityUpgrade upgrades = new AbilityUpgrade(this);
    upgrades.addUpgrade("Increase the duration of Cruel Revolution by 2 seconds.", 1);
    upgrades.addUpgrade("Casting Cruel Revolution again within the duration causes the skill to end early and explode," +
        " dealing 125% magic damage and stunning enemies for 1 second.", 2);
    upgrades.addUpgrade("Reduces the total movement speed lost to 25%.", 1);
    return upgrades;
  }
}
