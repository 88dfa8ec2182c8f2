/*
 * Implements a rogue ability. It finds the first damageable entity along the caster's line of
 * sight, moves the caster to a point just in front of it along a particle trail, and then deals
 * ability damage that gets smaller the farther the caster travelled. cast first steps a ray out
 * from the eye in half-block steps. It then walks a second path in one-third-block steps from the
 * feet toward the target, teleports once at the end of that path, and applies the damage and an
 * optional self buff. The upgrade level sets the search range, the distance penalty and whether
 * the buff is granted.
 */
package me.Ralvimex.abilities.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Assault extends Ability {
    public Assault(Core plugin, Player player) {
        super(plugin, player);

        mId = "Assault";
        mName = "Assault";
        mClass = ClassType.ROGUE;
        mManaCost = 5;
        mCooldown = 5*24;
        mShortName = "ASLT";
        mCastable = true;
        mDescription = "Targets the enemy that you're looking at within 9 blocks and teleport towards them dealing 120% physical damage, but you deal 5% less damage per block traveled.";
    }

    /**
     * Plays the burst sounds and particles one block above the caster's feet.
     */
    private void particleEffect(Player player) {
        particleEffect(player, player.getLocation().add(0, 1, 0));
    }

    private void particleEffect(Player player, Location loc) {
        loc.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1, 1.25F);
        loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.25F);
        loc.getWorld().playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.55F);
        loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 0.75F);
        loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 1);

        ParticleEffect.CRIT.display(player, 0.40F, 0.40F, 0.40F, 0.45F, 55, loc, 40.0);
        ParticleEffect.REVERSE_PORTAL.display(player, 0.40F, 0.40F, 0.40F, 0.05F, 50, loc, 40.0);
        ParticleEffect.SMOKE_LARGE.display(player, 0, 0, 0, 0.115F, 22, loc, 40.0);
    }

    @Override
    public String cast() {
        Player player = mPlayer;

        // Range is in blocks. The ray below takes two half-block steps per block, so a range of 9
        // gives 18 samples and a range of 12 gives 24.
        int range = mUpgradeLevel >= 3 ? 12 : 9;
        Location loc = player.getEyeLocation();
        Vector dir = loc.getDirection().normalize();
        LivingEntity target = null;

        boolean cancel = false;
        for(int i = 0; i < range*2; i++) {
            loc.add(dir.clone().multiply(0.5));
            // The ray stops once the sample point lies inside the current block's bounding box, so
            // entities behind a solid wall are not selected.
            if(loc.getBlock().getBoundingBox().contains(loc.toVector())) {
                break;
            }

            // Takes the first nearby entity, within half a block of the sample point, that
            // Utils.canBeDamaged accepts. The cancel flag carries the inner break out to the outer
            // loop.
            for(Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if(Utils.canBeDamaged(player, e)) {
                    target = (LivingEntity) e;
                    cancel = true; break;
                }
            }
            if(cancel) break;
        }
        // A miss returns a message and starts no cooldown. A successful cast returns null.
        if(target == null) return "No target in line of sight...";

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        loc = player.getLocation();
        // The stop point is one unit of the normalized aim direction short of the target, so the
        // caster lands in front of it rather than on it.
        Location to = target.getLocation().subtract(dir);
        // The distance from the caster's feet to the stop point is taken before dir is
        // overwritten. It drives the damage falloff below.
        double distance = loc.distance(target.getLocation().subtract(dir));
        // dir is reused as one third of the vector from Utils.getDirectionTo. The walk ends within
        // one block of the stop point or after 200 steps.
        dir = Utils.getDirectionTo(to, loc).multiply(0.3333);
        particleEffect(player);
        for(int i = 0; i < 200; i++) {
            loc.add(dir);
            Location l = loc.clone().add(0, 1, 0);
            ParticleEffect.CRIT.display(player, 0.2F, 0.4F, 0.2F, 0.2F, 9, l, 40.0);
            ParticleEffect.SMOKE_NORMAL.display(player, 0.2F, 0.4F, 0.2F, 0.05F, 8, l, 40.0);
            ParticleEffect.FALLING_DUST.display(player, new ParticleEffect.ItemData(Material.GRAY_WOOL, (byte) 0), 0.2F, 0.5F, 0.2F, 0.05F, 6, l, 40.0);
            ParticleEffect.WHITE_ASH.display(player, 0.2F, 0.4F, 0.2F, 0.2F, 12, l, 40.0);
            ParticleEffect.ASH.display(player, 0.2F, 0.4F, 0.2F, 0.2F, 15, l, 40.0);

            if(loc.distance(to) < 1) break;
        }
        // The caster teleports only once, to the final position. The loop above just draws the
        // trail and finds where it ends.
        player.teleport(loc);
        particleEffect(player, loc.clone().add(0, 1, 0));
        // The multiplier drops linearly with distance. For example, 6 blocks gives 1.20 - 0.05*6 =
        // 0.90, and from level 2 it gives 1.20 - 0.025*6 = 1.05.
        double damage = 1.20-(mUpgradeLevel >= 2 ? 0.025 : 0.050)*distance;

        DamageInfo info = new DamageInfo();
        info.entity = target;
        info.weapon = data.getMainWeapon();
        info.multipliers = new double[] {damage, 0};
        data.abilityDamage(info);

        // From level 1 the caster gets the ASSAULT_DAMAGE status for 40 ticks. Its fields are set
        // before run() is called.
        if(mUpgradeLevel >= 1) {
            TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.ASSAULT_DAMAGE);
            status.mTime = 20*2;
            status.mEntity = player;
            status.run();
        }

        putOnCooldown();

        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        // The entry texts match the checks in cast: the buff at level 1, the smaller falloff at
        // level 2 and the 12-block range at level 3.
        AbilityUpgrade upgrades = new AbilityUpgrade(this);
        upgrades.addUpgrade("Assault grants you 15% Ability Damage for 2 seconds when casted.", 1);
        upgrades.addUpgrade("Deal 2.5% less damage per block traveled instead.", 2);
        upgrades.addUpgrade("Increases the maximum range to 12 blocks.", 1);
        return upgrades;
    }
}
