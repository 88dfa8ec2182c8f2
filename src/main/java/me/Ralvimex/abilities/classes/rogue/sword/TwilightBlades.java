/*
 * A rogue sword ability that, on cast, turns the held RPG weapons into tagged netherite swords and
 * starts a temporary status whose mTime is set to 240. While a weapon carries the tag,
 * onAbilityCast takes over its auto attacks: it draws an animated arc, hits the first damageable
 * entity along the aim line with full damage, and cleaves others in front for 45%. A per-tick
 * watcher started by cast calls revert once mStatus.mTime reaches zero; destroy also calls revert
 * while time remains. The tag key and mStatus are the state that links cast, the attack handler
 * and revert.
 */
package me.Ralvimex.abilities.classes.rogue.sword;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.apache.commons.math3.util.FastMath;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class TwilightBlades extends Ability {

  /**
   * NBT key set by convertWeapon; onAbilityCast uses it to spot converted weapons, and revert uses
   * it to find and strip them.
   */
  private static final String TWILIGHT_BLADE_TAG = "TwilightBlade";

  /**
   * Every stack built by convertWeapon is appended here.
   */
  private List<ItemStack> mBlades = new ArrayList<>();

  /**
   * Null until the first cast, so destroy checks for null before reading mTime.
   */
  private TemporaryStatus mStatus = null;

  public TwilightBlades(Core plugin, Player player) {
    super(plugin, player);
    mId = "Twilight Blades";
    mName = "Twilight Fury";
    mClass = ClassType.ROGUE;
    mWeapon = WeaponType.SWORD;
    mManaCost = 20;
    // Evaluates to 640.
    mCooldown = 40 * 16;
    mShortName = "TwFu";
    mCastable = true;
    mDescription =
        "Engulfs your weapons in Twilight energy for 12 seconds, gaining 25% Attack Speed and granting 20% of your Ability Power as Melee Power. "
            +
            "During this time, Melee Attacks with those weapons performs a Twilight Slash, dealing 100% Magical Melee Damage to the aimed target, and 45% to other enemies in a wide arc.";
    mNote = "Dual-Wielding penalties still apply to Twilight Fury, and enemies hit by the cleave take no knockback.";
    mLore = "Twilight can unveil the darkest powers of this world. The strongest beings will be able to wield it.";
  }

  /**
   * Walks every inventory slot by index so a restored stack can be written back to the same slot
   * it came from.
   */
  public void revert() {
    // remove blades from their inventory
    for (int i = 0; i < mPlayer.getInventory().getContents().length; i++) {
      ItemStack item = mPlayer.getInventory().getContents()[i];
      if (item != null && item.getType() != Material.AIR) {
        NBTItem nbt = new NBTItem(item);
        if (nbt.hasKey(TWILIGHT_BLADE_TAG)) {
          nbt.removeKey(TWILIGHT_BLADE_TAG);
          nbt.removeKey("InventoryLockNBTTag");
          // The conversion changed the material and added an enchantment, so the type and meta are
          // copied from the RPG item's regenerated stack rather than kept from the tagged copy.
          ItemStack newItem = nbt.getItem();
          RPGItem rpgltem = Utils.getRPGItem(newItem);
          if (rpgltem != null) {
            ItemStack updated = rpgltem.updateItemStack(newItem);
            newItem.setType(updated.getType());
            newItem.setItemMeta(updated.getItemMeta());
            mPlayer.getInventory().setItem(i, newItem);
          }
        }
      }
    }
    // Sends the rewritten slots to the client.
    mPlayer.updateInventory();

    Player player = mPlayer;
    World world = player.getWorld();
    Location loc = player.getLocation().add(0, 1, 0);
    world.playSound(loc, Sound.ENTITY_BLAZE_DEATH, 1, 0.6f);
    world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1, 1.25f);
    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
    ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.175f, 80, loc, 40);
    ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0, 0.175f, 125, loc, 40);

  }


  /**
   * Works on a clone, so the passed stack is left as it was; the caller must put the returned
   * stack into the inventory.
   */
  public ItemStack convertWeapon(ItemStack original) {
    ItemStack item = original.clone();
    item.setType(Material.NETHERITE_SWORD);
    item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
    NBTItem nbt = new NBTItem(item);
    nbt.setBoolean(TWILIGHT_BLADE_TAG, true);
    nbt.setBoolean("InventoryLockNBTTag", true);
    ItemStack toReturn = nbt.getItem();
    mBlades.add(toReturn);
    return toReturn;
  }

  @Override
  public boolean onAbilityCast(AbilityCastEvent event) {
    if (event.isAutoAttack()) {
      RPGWeapon weapon = event.getWeapon();
      if (weapon != null && weapon.mLinkedItem != null) {
        ItemStack item = weapon.mLinkedItem;
        NBTItem nbt = new NBTItem(item);
        if (nbt.hasKey(TWILIGHT_BLADE_TAG)) {
          event.setCancelled(true);
          PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

          Player player = mPlayer;
          World world = player.getWorld();
          world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15f);
          world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.9f);
          world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1, 1.25f);
          world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1, 0.8f);

          Location loc = player.getLocation().add(0, 1, 0);
          Vector dir = loc.getDirection();
          double range = weapon.mAttackRange;
          // The arc is drawn one block past the weapon's reach, e.g. mAttackRange 3 gives
          // finalRange 4 and rings at radii 2, 2.5, 3 and 3.5.
          range++;
          double finalRange = range;
          new BukkitRunnable() {
            // d is the start angle of the segment drawn this tick; degrees, xShift and yShift give
            // each slash a random roll and up to 15 degrees of random tilt on two axes.
            double d = -30;
            double degrees = FastMath.random() * 360;
            Random rd = new Random();
            float o = 0.075f;
            double xShift = (rd.nextBoolean() ? 1 : -1) * (FastMath.random() * 15);
            double yShift = (rd.nextBoolean() ? 1 : -1) * (FastMath.random() * 15);
            @Override
            public void run() {
              // Each tick draws 4 radii by 14 angles (d to d+65 in steps of 5); witch particles go
              // on the outer three radii and reverse-portal particles only on the outermost.
              for (double r = finalRange - 2; r < finalRange; r += 0.5) {
                for (double degree = d; degree < (d + 70); degree += 5d) {
                  double radian1 = FastMath.toRadians(degree);
                  Vector vec = new Vector(FastMath.cos(radian1) * r, 0, FastMath.sin(radian1) * r);
                  vec = VectorUtils.rotateZAxis(vec, (degrees));
                  vec = VectorUtils.rotateXAxis(vec, (-loc.getPitch()) + xShift);
                  vec = VectorUtils.rotateYAxis(vec, (loc.getYaw()) + yShift);
                  Location l = loc.clone().add(vec);

                  if (r >= finalRange - 1.5) {
                    ParticleEffect.SPELL_WITCH.display(player, o, o, o, 0.025f, 1, l, 40);

                    if (r >= finalRange - 0.5) {
                      ParticleEffect.REVERSE_PORTAL.display(player, o, o, o, 0.01f, 3, l, 40);
                    }
                  }
                  ParticleEffect.SMOKE_NORMAL.display(player, o, o, o, 0.025f, 1, l, 40);
                }
              }
              // Segments start at -30, 40, 110 and 180; after the fourth d is 250, so the task
              // stops after 4 ticks, covering -30 to 245 degrees.
              d += 70;
              if (d >= 210) {
                cancel();
              }
            }
          }.runTaskTimer(mPlugin, 0, 1);
          // Undoes the earlier increment, so hit detection uses the weapon's real reach.
          range--;
          // Full damage unless dual-wielding, where the factor is 0.65 with Ambidextrous and 0.55
          // without.
          double damage = 1d;
          if (data.isDualWielding()) {
            Ability ambidextrous = data.mAbilities.getAbility("Ambidextrous");
            damage = ambidextrous != null ? .65d : .55d;
          }

          Location l = loc.clone();
          LivingEntity target = null;
          boolean hit = false;
          // Steps 0.5 blocks along the aim from the raised location, range*2 times, so the trace
          // covers range blocks (range 3 gives 6 steps); the first damageable entity found takes
          // full damage and ends the trace.
          for (int i = 0; i < range * 2; i++) {
            l.add(dir.clone().multiply(0.5));
            for (Entity e : l.getWorld().getNearbyEntities(l, 0.5, 0.5, 0.5)) {
              boolean followable = Utils.canBeDamaged(player, e);
              if (followable) {
                LivingEntity entity = (LivingEntity) e;
                target = entity;
                data.abilityDamage(weapon, new double[] {0d, damage}, entity, 2d, 0.02d, true);
                hit = true;
                break;
              }
            }
            if (hit) {
              break;
            }
          }
          // Searches a box around the player's feet, range wide and 4 high, for cleave targets.
          for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
            // Check for already hit enemy, followability
            if (target != null && e.getUniqueId().equals(target.getUniqueId())
                || !Utils.canBeDamaged(player, e)) {
              continue;
            }

            // First, get the vector pointing player -> entity (call it toMobVector)
            Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
            // Now dot that against the player's facing vector
            if (dir.dot(toMobVector) > 0.2) {
              // Damage the entity in front of the slash
              LivingEntity le = (LivingEntity) e;
              DamageInfo info = new DamageInfo();
              info.entity = le;
              info.weapon = weapon;
              // 45% of the factor, e.g. 0.55 dual-wielding without Ambidextrous gives 0.2475.
              info.multipliers = new double[] {0d, damage * .45d};
              info.melee = true;
              info.ability = this;
              // Large negative knockback bonus, matching the note that cleaved enemies take no
              // knockback.
              info.knockbackBonus = -100d;
              data.abilityDamage(info);
              hit = true;
            }
          }
          // Set by either the aimed hit or any cleave hit.
          if (hit) {
            world.playSound(player.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1, 1.45f);
          }
          // The item cooldown applies to every netherite sword the player holds, alongside the
          // slot cooldown from the weapon's attack speed.
          player.setCooldown(Material.NETHERITE_SWORD, weapon.getAttackSpeedTime());
          data.setWeaponSlotCooldown(event.getSlot(), weapon.getAttackSpeedTime());
          return true;
        }
      }
    }
    return true;
  }

  @Override
  public void destroy() {
    // Once mTime has run out the watcher has already reverted, so revert runs here only while the
    // effect is still active.
    if (mStatus != null && mStatus.mTime > 0) {
      revert();
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  public String cast() {
    Player player = mPlayer;
    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
    // Conversion runs one tick after the cast; only main-hand and off-hand stacks that resolve to
    // an RPGWeapon are replaced.
    new BukkitRunnable() {
      @Override
      public void run() {
        ItemStack main = player.getInventory().getItemInMainHand();
        if (main != null && main.getType() != Material.AIR
            && Utils.getRPGItem(main) instanceof RPGWeapon) {
          player.getInventory().setItemInMainHand(convertWeapon(main));
        }
        ItemStack offhand = player.getInventory().getItemInOffHand();
        if (offhand != null && offhand.getType() != Material.AIR) {
          RPGItem rpgItem = Utils.getRPGItem(offhand);
          if (rpgItem != null && rpgItem instanceof RPGWeapon) {
            player.getInventory().setItemInOffHand(convertWeapon(offhand));
          }
        }
      }
    }.runTaskLater(mPlugin, 1);

    // Potion duration is in ticks; amplifier 2 is Haste III, lasting 240 ticks to match the status
    // time set below.
    player.addPotionEffect(new PotionEffect(PotionEffectType.FAST_DIGGING, 240, 2));
    mStatus = data.addTemporaryStatus(TemporaryStatuses.TWILIGHT_SPEED);
    mStatus.mEntity = player;
    mStatus.mTime = 240;
    // The watcher below reads mStatus.mTime each tick to decide when to revert.
    mStatus.run();

    World world = player.getWorld();
    Location loc = player.getLocation();
    world.playSound(loc, Sound.BLOCK_END_PORTAL_SPAWN, 1, 1.75f);
    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
    world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1, 1.25f);
    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
    ParticleEffect.SMOKE_LARGE.display(player, 0, 2, 0, 0.175f, 100, loc, 40);
    ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0, 0.175f, 125, loc, 40);

    // Expanding ring centred on the cast position: three rings of 36 points per tick, radius
    // growing 0.66 each. The eighth ring reaches 5.28, so it ends in the third tick.
    new BukkitRunnable() {
      double radius = 0;
      Location loc = player.getLocation();
      @Override
      public void run() {
        for (int j = 0; j < 3; j++) {
          radius += 0.66d;
          for (int i = 0; i < 360; i += 10) {
            double radian = Math.toRadians(i);
            // The offset is subtracted again after drawing, so loc stays at the centre.
            loc.add(FastMath.cos(radian) * radius, 0.1d, FastMath.sin(radian) * radius);
            ParticleEffect.REVERSE_PORTAL.display(player, 0.15f, 0.1f, 0.15f, 0.075f, 2, loc, 40);
            ParticleEffect.SMOKE_NORMAL.display(player, 0.15f, 0.1f, 0.15f, 0.05f, 3, loc, 40);
            loc.subtract(FastMath.cos(radian) * radius, 0.1d, FastMath.sin(radian) * radius);
          }
          if (radius >= 5) {
            cancel();
            break;
          }
        }
      }
    }.runTaskTimer(mPlugin, 0, 1);
    // Polls every tick: it stops when the player goes offline or becomes invalid, and when the
    // status time is used up it stops and calls revert.
    new BukkitRunnable() {
      @Override
      public void run() {
        if (!player.isOnline() || !player.isValid()) {
          cancel();
        }
        if (mStatus.mTime <= 0) {
          cancel();
          revert();
        }
      }
    }.runTaskTimer(mPlugin, 0, 1);

    // The cooldown starts right away, while the conversion task is still pending.
    putOnCooldown();
    return null;
  }

  @Override
  public AbilityUpgrade getUpgrades() {
    // Three named upgrades are registered on a new AbilityUpgrade bound to this ability.
    AbilityUpgrade upgrades = new AbilityUpgrade(this);
    upgrades.addUpgrade("Upgrade 1", 1);
    upgrades.addUpgrade("Upgrade 2", 2);
    upgrades.addUpgrade("Upgrade 3", 1);
    return upgrades;
  }
}
