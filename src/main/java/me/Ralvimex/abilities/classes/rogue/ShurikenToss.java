/*
 * Implements a rogue projectile. cast drops a nether star item in front of the caster's eye,
 * launches it, and starts a task that runs every tick to follow it. The task captures the
 * shuriken, player, data and weapon from cast. It removes the item and cancels itself when the
 * item lands, dies, comes within one block of a solid block on its level, or touches a damageable
 * entity. refreshAbilityProperties sets the charge count, and the upgrade level adds a slow on
 * hit, a third charge and faster flight.
 */
package me.Ralvimex.abilities.classes.rogue;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ShurikenToss extends Ability {
    /**
     * Collects the blocks on loc's Y level whose X/Z offsets fall inside a disc of radius r. With
     * r = 1 the test dx²+dz² <= 1 keeps the centre and its four side neighbours, five blocks in
     * all, and drops the diagonals, which score 2.
     */
    private static List<Block> createCyl(Location loc, int r) {
        int cx = loc.getBlockX();
        int cy = loc.getBlockY();
        int cz = loc.getBlockZ();
        World w = loc.getWorld();
        List<Block> blocks = new ArrayList<>();
        int rSquared = r * r;
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                if ((cx - x) * (cx - x) + (cz - z) * (cz - z) <= rSquared) {
                    Location cylBlock = new Location(w, x, cy, z);
                    blocks.add(cylBlock.getBlock());
                }
            }
        }
        return blocks;
    }

    public ShurikenToss(Core plugin, Player player) {
        super(plugin, player);

        mId = "Shuriken Toss";
        mName = "Shuriken Toss";
        mShortName = "TOSS";
        mClass = ClassType.ROGUE;
        mManaCost = 2;
        mCooldown = 3*20;
        mMaxCharges = 2;
        mCharges = 2;
        mCastable = true;
        mDescription = "Tosses a Shuriken in front of you dealing 70% physical melee damage. This ability has 2 charges.";
    }

    @Override
    public void refreshAbilityProperties() {
        // Sets both the maximum and the current charges, so every refresh also refills charges: 3
        // from level 2, otherwise 2.
        if(mUpgradeLevel >= 2) mMaxCharges = mCharges = 3;
        else mMaxCharges = mCharges = 2;
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();

        Location loc = player.getEyeLocation();
        double velocity = mUpgradeLevel >= 3 ? 1.5 : 1.2;
        // The launch vector is the look direction scaled by 1.2 (1.5 from level 3), with a 0.06
        // upward lift added.
        Vector dir = loc.getDirection().multiply(velocity).add(new Vector(0, 0.06, 0));
        ItemStack item = new ItemStack(Material.NETHER_STAR);

        Vector ogDir = player.getLocation().getDirection();

        // The item spawns half a block ahead of the eye along the feet location's facing
        // direction.
        Item shuriken = loc.getWorld().dropItem(loc.clone().add(ogDir.multiply(0.5)), item);
        shuriken.addScoreboardTag("RemoveOnEnableTag");
        // A pickup delay of Integer.MAX_VALUE keeps the star from being picked up while it flies.
        shuriken.setPickupDelay(Integer.MAX_VALUE);

        shuriken.setVelocity(dir);
        loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 2);
        // cancel() stops later runs but not the rest of the current one. Every check below still
        // runs in the tick that ends the flight.
        new BukkitRunnable() {
            public void run() {
                Location shurikenloc = shuriken.getLocation();
                ParticleEffect.SMOKE_NORMAL.display(player, 0.1F, 0.1F, 0.1F, 0.01F, 3, shurikenloc, 40.0);
                if(shuriken.isOnGround()) {
                    cancel();
                    shuriken.remove();
                }
                if (shuriken.isDead()) {
                    cancel();
                    shuriken.remove();
                }
                // Ends the flight when any of the five disc blocks around the item's position is
                // solid.
                for(Block b : createCyl(shuriken.getLocation(), 1)) {
                    if(b.getType().isSolid()) {
                        cancel();
                        shuriken.remove();
                    }
                }
                List<Entity> entities = shuriken.getNearbyEntities(0.5, 0.5, 0.5);
                for(Entity e : entities) {
                    // Every damageable entity within half a block takes a 0.70 melee-flagged hit.
                    // The removal and cancel happen inside the loop without a break, so several
                    // entities in range in the same tick can all be hit.
                    if(Utils.canBeDamaged(player, e)) {
                        LivingEntity entity = (LivingEntity) e;

                        DamageInfo info = new DamageInfo();
                        info.melee = true;
                        info.multipliers = new double[] {0.70, 0};
                        info.entity = entity;
                        info.weapon = weapon;
                        data.abilityDamage(info);

                        player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 0.35F, 0);

                        EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
                        // From level 1 a 10-tick slow is added only when the target has none, so
                        // repeated hits do not extend it. Entities without entity data get no
                        // slow.
                        if(mUpgradeLevel >= 1 && eData != null) {
                            TemporaryStatus status = mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.SHURIKEN_TOSS_SLOW);

                            if(status == null) {
                                status = eData.addTemporaryStatus(TemporaryStatuses.SHURIKEN_TOSS_SLOW);
                                status.mEntity = entity;
                                status.mApplier = player;
                                status.mTime = 20/2;
                                status.run();
                            }
                        }
                        shuriken.remove();
                        cancel();
                    }
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // The cooldown starts at cast time, not when the shuriken lands or hits.
        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        // The entry texts match the checks in the class: the slow at level 1, the third charge at
        // level 2 and the higher velocity at level 3.
        AbilityUpgrade upgrades = new AbilityUpgrade(this);

        upgrades.addUpgrade("Shuriken Throw now reduces the enemy's movement speed by 20% for 0.5 seconds on hit.", 1);
        upgrades.addUpgrade("Gain a third charge of Shuriken Toss.", 1);
        upgrades.addUpgrade("Increases the velocity of Shuriken Toss.", 1);

        return upgrades;
    }
}
