/*
 * Casts a mark by stepping a ray out from the player's eyes and marking the first damageable
 * entity it touches that has entity data, then sets the cooldown based on the outcome. The ray
 * moves half a block per step for 36 steps, so it reaches 18 blocks unless a solid block stops it
 * sooner. A successful mark adds a timed status to the target's entity data that records the
 * caster, the target and the current upgrade level. A miss gets a shorter cooldown. A target that
 * already carries the mark ends the cast with a message and no cooldown.
 */
package me.Ralvimex.abilities.classes.ranger;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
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

public class HuntersMark extends Ability {
    public HuntersMark(Core plugin, Player player) {
        super(plugin, player);
        mId = "Hunter's Mark";
        mName = mId;
        mClass = ClassType.RANGER;
        mCooldown = 400;
        mManaCost = 6;
        mShortName = "H-MRK";
        mCastable = true;
        mDescription = "Target an enemy within 18 blocks and inflict them " +
                "with Hunter's Mark for 12 seconds. Marked targets take 5% bonus " +
                "damage from all sources. The Ranger who placed the mark deals " +
                "15% bonus damage to the target. Hunter’s Mark will not activate " +
                "on targets that already have a mark on them.";
        mNote = "Note: Unsuccessfully marking an enemy with Hunter's Mark will put it on a 6 second cooldown instead.";
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        Location loc = player.getEyeLocation();
        // Half-block step, so 36 steps × 0.5 = 18 blocks of range; loc is the eye location and is
        // moved in place each step.
        Vector dir = loc.getDirection().multiply(0.5);
        World world = loc.getWorld();
        world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.0f, 1.5f);
        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1.0f, 2.0f);

        boolean cancel = false;
        for (int i = 0; i < 36; i++) {
            loc.add(dir);
            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(210, 0, 0), 1.1f),
                    0.1f, 0.1f, 0.1f, 1, 2, loc, 40);
            // Entities within 0.5 of the ray point on each axis are probed; any that fail
            // canBeDamaged are skipped, and the ones that pass are then cast to LivingEntity.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if (!Utils.canBeDamaged(player, e))
                    continue;
                LivingEntity entity = (LivingEntity) e;
                Location l = entity.getLocation().add(0, 1, 0);
                EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
                // Entities without entity data cannot receive the status, so the ray looks past
                // them and keeps going. An already-marked target returns the message at once,
                // which skips both cooldown calls at the end.
                if (eData == null)
                    continue;
                else if (mPlugin.mStatusManager.hasStatus(entity, TemporaryStatuses.HUNTERS_MARK))
                    return "This target already has Hunter's Mark applied!";

                world.playSound(player.getLocation(), Sound.ITEM_LODESTONE_COMPASS_LOCK, 1.0f, 1.0f);
                world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.35f);
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(185, 0, 0), 1.1f),
                        0.4f, 0.4f, 0.4f, 1, 50, l, 40);
                ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 18, l, 40);

                // mTime 240 is 12 seconds per its comment, which is a scale of 20 units per
                // second. mLevel stores mUpgradeLevel as it is at cast time, and run() is called
                // only after every field is set.
                TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.HUNTERS_MARK);
                status.mApplier = player;
                status.mEntity = entity;
                status.mTime = 240; /*12s*/
                status.mLevel = mUpgradeLevel;
                status.run();
                // cancel records success; it breaks this inner loop and then the outer ray loop
                // below, so at most one entity is marked per cast.
                cancel = true;
                break;
            }
            // The solid-block test comes after this step's entities are checked, so an entity
            // standing inside the blocking step can still be marked.
            if (cancel)
                break;
            else if (loc.getBlock().getType().isSolid()) {
                loc.subtract(dir);
                break;
            }
        }

        // Success uses the full mCooldown of 400; a miss sets 120, the 6 seconds the note gives on
        // the same 20-per-second scale as mTime.
        if (cancel)
            putOnCooldown();
        else
            mPlugin.mCooldowns.updateCooldown(mPlayer, mId, 120, true);
        return null;
    }

    /*
    - The Ranger who placed the mark now deals 30% bonus damage to the target.
    - If the target dies while marked, the cooldown for Hunter’s Mark decreases by 5 seconds.
    - The user has an additional 8% Critical Strike Chance against their marked target.
     */
    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("The Ranger who placed the mark now deals 30% bonus damage to the target.", 1);
        upgrades.addUpgrade("If the target dies while marked, the cooldown for Hunter’s Mark decreases by 5 seconds.", 2);
        upgrades.addUpgrade("The user has an additional 8% Critical Strike Chance against their marked target.", 1);
        return upgrades;
    }
}
