/*
 * Implements a castable scythe leap. Cast launches the player upward, and 7 ticks later a vertical
 * wheel damages everything within the weapon's range and draws a full-circle animation. At upgrade
 * level 1 and up, the wheel opens a 60-tick window held in mRunnable. While that window is open,
 * onAbilityCast turns the next scythe auto attack into a flatter sideways wheel with lower damage
 * and closes the window. Targets whose block just below the feet is not solid count as airborne;
 * they take extra damage at upgrade level 2 and shorten the cooldown at level 3.
 */
package me.Ralvimex.abilities.weapons.scythes;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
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

public class GrimWheel extends Ability {

  /**
   * An entity counts as grounded when the block 0.1 below its feet is solid, so one standing on a
   * non-solid block counts as airborne.
   */
  private boolean isOnGround(Entity entity) {
    return entity.getLocation().subtract(0.0D, 0.1D, 0.0D).getBlock().getType().isSolid();
  }

  /**
   * Shared across instances and used only to vary sound pitch.
   */
  private static final Random RANDOM = new Random();
  /**
   * Whirlwind window task, non-null while the next scythe auto attack would be turned into a
   * sideways wheel.
   */
  private BukkitRunnable mRunnable = null;

  public GrimWheel(Core plugin, Player player) {
    super(plugin, player);
    mId = "Grim Wheel";
    mName = "Grim Wheel";
    mShortName = "WHL";
    mCooldown = 180;
    mWeapon = WeaponType.SCYTHE;
    mCastable = true;
    mManaCost = 4;
    mDescription = "Jumps up into the air and performs a vertical wheel attack, dealing 120% physical damage.";
  }

  @Override
  public boolean onAbilityCast(AbilityCastEvent event) {
    // The method reacts only while the window is open; other casts pass through, and it returns
    // true in every case.
    if (mRunnable != null) {
      PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
      if (event.isAutoAttack() && data.getMainWeapon().mWeapon == WeaponType.SCYTHE) {
        // The auto attack is cancelled and replaced by a sideways wheel, and the window closes so
        // only one basic attack is converted.
        event.setCancelled(true);
        mRunnable.cancel();
        mRunnable = null;
        wheel(mPlayer, data, mPlayer.getWorld(), true, data.getMainWeapon());
      }
    }
    return true;
  }

  private void wheel(Player player, PlayerData data, World world, boolean sideways, RPGWeapon weapon) {
    double range = weapon.mAttackRange;
    // Targets come from a cube of half-size range around the player with no facing check, so the
    // wheel hits on all sides.
    for (Entity e : player.getNearbyEntities(range, range, range)) {
      if (Utils.canBeDamaged(player, e)) {
        LivingEntity entity = (LivingEntity) e;
        // The base multiplier is 1.2 for the leap wheel and 0.8 for the whirlwind. At level 2 and
        // up, an airborne target of the leap wheel gets 1.4. At level 3, each such target also
        // cuts the cooldown by 20, so three airborne targets cut 60.
        double damage = !sideways ? 1.2 : 0.8;
        if (!isOnGround(entity) && !sideways) {
          if (mUpgradeLevel >= 2) {
            damage = 1.4;
            if (mUpgradeLevel >= 3) {
              mPlugin.mCooldowns.updateCooldown(mPlayer, this, -20);
            }
          }
        }
        data.abilityDamage(weapon, new double[]{damage, 0.0}, entity, 2.0, 0.02D, false, 0.0, this);
        Location loc = entity.getLocation().add(0.0D, 1.0D, 0.0D);
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 15, loc, 40.0D);
        ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.2F, 30, loc, 40.0D);
      }
    }
    new BukkitRunnable() {
      // The animation origin is fixed at the player's position when the wheel starts.
      Location loc = player.getLocation().add(0.0D, 1.0D, 0.0D);
      // d counts down by 40 from 360, drawing 40-degree arcs at 360, 320, ... 40. The task stops
      // after the ninth tick, when d reaches 0, having covered the full circle.
      double d = 360.0D;

      @Override
      public void run() {
        for (double r = 0.5D; r < range; r += 0.5D) {
          for (double degree = d; degree < d + 40.0D; degree += 5.0D) {
            double radian1 = Math.toRadians(degree);
            Vector vec = new Vector(FastMath.cos(radian1) * r, 0.0D, Math.sin(radian1) * r);
            // A 75-degree tilt about Z stands the leap wheel nearly upright, while 15 degrees
            // keeps the whirlwind nearly flat.
            vec = VectorUtils.rotateZAxis(vec, sideways ? 15 : 75);
            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
            vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
            Location l = loc.clone().add(vec);
            ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.035F, 1, l, 40.0D);
            ParticleEffect.CRIT_MAGIC.display(player, 0.0F, 0.0F, 0.0F, 0.01F, 1, l, 40.0D);
            if (r >= range - 0.5) {
              ParticleEffect.SWEEP_ATTACK.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, l, 40.0D);
            }
          }
        }
        // Pitches are randomised each tick, the first between 0.8 and 1.3 and the second between
        // 0.75 and 1.25.
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0F, 0.8F + (RANDOM.nextFloat() * 0.5F));
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.0F, 0.75F + (RANDOM.nextFloat() * 0.5F));
        d -= 40;
        if (d <= 0.0D) {
          this.cancel();
        }
      }
    }.runTaskTimer(mPlugin, 0, 1);
    // Only the leap wheel opens the window, so a whirlwind never chains into another.
    if (mUpgradeLevel >= 1 && !sideways) {
      // Window in which the next basic attack becomes a whirlwind
      mRunnable = new BukkitRunnable() {

        int t = 0;

        @Override
        public void run() {
          // The window lasts 60 ticks and trails smoke on the player each tick. It clears
          // mRunnable when it closes, so onAbilityCast stops intercepting.
          t++;
          ParticleEffect.SMOKE_NORMAL.display(player, 0.4F, 0.4F, 0.4F, 0.05F, 2, player.getLocation().add(0.0D, 1.0D, 0.0D), 40.0D);
          if (t >= 60) {
            this.cancel();
            mRunnable = null;
          }
        }
      };
      mRunnable.runTaskTimer(mPlugin, 0, 1);
    }
  }

  @Override
  public String cast() {
    Player player = mPlayer;
    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
    RPGWeapon weapon = data.getMainWeapon();
    World world = player.getWorld();
    // The unit direction times 0.25 gives the forward push, and its vertical part is then
    // overwritten by a fixed 0.75 upward speed. Looking up or down therefore shrinks the forward
    // push.
    Vector vel = player.getLocation().getDirection().normalize().multiply(0.25D).setY(0.75D);
    Utils.setVelocity(player, vel);
    Location loc = player.getLocation();
    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0F, 1.4F);
    world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0F, 1.15F);
    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0F, 0.75F);
    ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 40, loc, 40.0D);
    ParticleEffect.CRIT_MAGIC.display(player, 0.0F, 0.0F, 0.0F, 0.65F, 60, loc, 40.0D);
    ParticleEffect.CLOUD.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 20, loc, 40.0D);
    // The wheel waits 7 ticks, so it happens while the player is in the air from the launch.
    new BukkitRunnable() {
      @Override
      public void run() {
        wheel(player, data, world, false, weapon);
      }
    }.runTaskLater(mPlugin, 7L);
    // The cooldown is set at once, before the delayed wheel, so the level 3 reduction inside wheel
    // applies to this cooldown.
    putOnCooldown();
    return null;
  }

  @Override
  public AbilityUpgrade getUpgrades() {
    // The entries describe, in order, the mUpgradeLevel >= 1, >= 2 and >= 3 gates in wheel.
    AbilityUpgrade upgrades = new AbilityUpgrade(this);
    upgrades.addUpgrade("After performing Grim Wheel, your next basic attack within 2 seconds will be a whirlwind, dealing 80% physical damage.", 1);
    upgrades.addUpgrade("Grim Wheel deals 20% more base physical damage to airborne enemies.", 2);
    upgrades.addUpgrade("Successful hits on airborne enemies will reduce Grim Wheel’s cooldown by 1 second.", 1);
    return upgrades;
  }
}
