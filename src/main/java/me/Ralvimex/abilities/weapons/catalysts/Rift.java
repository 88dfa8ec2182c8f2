/*
 * Casting sends a marker along the ground in the caster's horizontal facing, one step per tick for
 * up to 14 ticks, recording each spot it passes; when it stops, rift() takes that recorded path.
 * After an 8-tick delay rift() plays the formation burst, then runs a 140-tick timer that raises
 * particle columns over each spot and damages nearby enemies, each at most once per 10 ticks.
 * Upgrade levels gate a one-time formation hit with knockback, steering by turning the head, and a
 * faster marker. The path list is filled by the cast timer and only read after that timer has been
 * cancelled.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Rift extends Ability {
    static final Random RANDOM = new Random();

    public Rift(Core plugin, Player player) {
        super(plugin, player);

        mId = "Rift";
        mName = "Rift";
        mShortName = "RIFT";
        mCooldown = 260;
        mWeapon = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 9;
        mDescription = "Sends out a line of mana on the ground in the direction your looking. After travelling for 0.7 seconds, the path that the line took creates a Rift that's 1 block wide, dealing 60% magical damage every 0.5 seconds to enemies that stand in it. Lasts for 7 seconds.";
    }

    /**
     * Runs 8 ticks after the marker stops; locs is the path in travel order and is only read here,
     * never changed.
     */
    public void rift(PlayerData data, RPGWeapon weapon, List<Location> locs) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // The marker can stop on its very first step before recording anything, so an
                // empty path forms no rift at all.
                if (locs.isEmpty())
                    return;
                Player player = mPlayer;
                // Sounds play from the middle spot of the path: with 14 recorded spots this is
                // index 7.
                Location half = locs.get(locs.size() / 2);
                half.getWorld().playSound(half, Sound.ENTITY_BLAZE_SHOOT, 1.35f, 1.25f);
                half.getWorld().playSound(half, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.35f, 1.15f);
                half.getWorld().playSound(half, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.35f, 1.25f);
                half.getWorld().playSound(half, Sound.ENTITY_ZOMBIE_INFECT, 1.35f, 0.75f);
                half.getWorld().playSound(half, Sound.ENTITY_ZOMBIE_INFECT, 1.35f, 1f);
                // A set, so the formation hit lands once per entity even where the search boxes of
                // neighbouring spots overlap; add() returns false for repeats.
                Set<LivingEntity> hits = new HashSet<>();
                for (Location loc : locs) {
                    ParticleEffect.CLOUD.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 8, loc, 40.0);
                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.0F, 0.0F, 0.0F, 0.125F, 15, loc, 40.0);
                    if (mUpgradeLevel >= 1) {
                        // Box reaching 1.5 blocks sideways and 6 blocks up and down around each
                        // path spot.
                        for (Entity entity : loc.getWorld().getNearbyEntities(loc, 1.5, 6, 1.5)) {
                            if (Utils.canBeDamaged(player, entity)) {
                                LivingEntity le = (LivingEntity) entity;
                                if (hits.add(le)) {
                                    data.abilityMagicalDamage(weapon, 0.85, le);
                                    Utils.KnockAway(loc, le, -0.5f, 0.275f);
                                }
                            }
                        }
                    }
                }
                new BukkitRunnable() {
                    // t counts ticks of the lingering rift; y is the height of the particle
                    // columns, growing one block per tick until it reaches 6.
                    int t = 0;
                    int y = 0;
                    // Entities damaged within the last 10 ticks; this list shadows the formation
                    // set above and is separate from it.
                    List<LivingEntity> hits = new ArrayList<>();
                    @Override
                    public void run() {
                        t++;
                        // cancel() does not end the current run, so the 140th tick (7 seconds)
                        // still draws particles and deals damage before the timer stops.
                        if (t >= 140) cancel();
                        if (y < 6) y++;
                        for (Location loc : locs) {
                            // Cloned so raising the column leaves the recorded spot untouched for
                            // the next tick.
                            Location l = loc.clone();
                            for (int i = 0; i < y; i++) {
                                l.add(0, 1, 0);
                                if (RANDOM.nextBoolean())
                                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.25F, 0.5F, 0.25F, 0.035F, 1, l, 40.0);
                                if (RANDOM.nextBoolean())
                                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.25F, 0.5F, 0.25F, 1F, 1, l, 40.0);
                                else
                                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.25F, 0.5F, 0.25F, 1F, 1, l, 40.0);
                            }
                            // After the loop l sits y blocks above the spot, so the search box is
                            // centred on the column top: from the 6th tick on it spans 6 blocks
                            // below and above that point.
                            for (Entity entity : l.getWorld().getNearbyEntities(l, 1, 6, 1)) {
                                if (Utils.canBeDamaged(player, entity)) {
                                    LivingEntity le = (LivingEntity) entity;
                                    // An entity inside several overlapping boxes is still hit only
                                    // once per window, because the first box to find it adds it to
                                    // the list.
                                    if (!hits.contains(le)) {
                                        hits.add(le);
                                        data.abilityMagicalDamage(weapon, 0.60, le);
                                        // Let the same entity be damaged again after half a second
                                        new BukkitRunnable() {
                                            @Override
                                            public void run() {
                                                hits.remove(le);
                                            }
                                        }.runTaskLater(mPlugin, 10L);
                                    }
                                }
                            }
                        }
                    }
                }.runTaskTimer(mPlugin, 0L, 1L);
            }
        }.runTaskLater(mPlugin, 8L);
    }

    @Override
    public String cast() {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();
        // At 0.9 blocks per tick the 14-tick path covers about 12.6 blocks; at 1.1 it covers about
        // 15.4.
        final double speed = mUpgradeLevel >= 3 ? 1.1D : 0.9D;
        // This Location is moved in place by the timer every tick, so each recorded spot has to be
        // a clone.
        final Location loc = player.getLocation().add(0, 0.1D, 0);
        new BukkitRunnable() {
            // The vertical part is removed before normalising, so the marker moves horizontally at
            // exactly speed blocks per tick whatever the pitch.
            Vector dir = loc.getDirection().setY(0).normalize().multiply(speed);
            List<Location> locs = new ArrayList<>();
            int t = 0;
            @Override
            public void run() {
                t++;
                // From level 2 the heading is re-read from the player's current look every tick,
                // so turning the head bends the path.
                if (mUpgradeLevel >= 2)
                    dir = player.getLocation().getDirection().setY(0).normalize().multiply(speed);
                loc.add(dir);
                // On walking into a solid block the marker tries to climb by that block's
                // collision height (1 for a full block, 0.5 for a slab); if the spot above is also
                // solid it counts as a wall and the path ends without recording the blocked spot.
                if (loc.getBlock().getType().isSolid()) {
                    Block block = loc.getBlock();
                    loc.add(0, block.getBoundingBox().getHeight(), 0);
                    if (loc.getBlock().getType().isSolid()) {
                        cancel();
                        rift(data, weapon, locs);
                        return;
                    }
                }
                // Keeps the marker on the ground: with nothing solid below it drops one block, and
                // if there is still nothing it drops a second; a fall of more than two blocks ends
                // the path, so each step can climb one block or descend up to two.
                if (!loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                    loc.subtract(0,  1,  0);
                    if (loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                    } else  {
                        loc.subtract(0, 1, 0);
                        if (loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                        } else {
                            cancel();
                            rift(data, weapon, locs);
                            return;
                        }
                    }
                }
                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.5f, 1.25f);
                loc.getWorld().playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.5f, 1.25f);
                ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.1F, 0.1F, 0.1F, 0.065F, 2, loc, 40.0);
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, loc, 40.0);
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.15F, 0.15F, 0.15F, 1F, 5, loc, 40.0);
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.15F, 0.15F, 0.15F, 1F, 5, loc, 40.0);
                // Only spots that passed both terrain checks are recorded.
                locs.add(loc.clone());
                // The 14th tick is the last one, which is 0.7 s at 20 ticks per second.
                if (t >= 14) {
                    cancel();
                    rift(data, weapon, locs);
                }
            }
        }.runTaskTimer(mPlugin, 0L, 1L);
        // The cooldown starts at cast time, while the marker is still travelling.
        putOnCooldown();
        return null;
    }

    @Override
    public AbilityUpgrade getUpgrades() {
        AbilityUpgrade upgrades = new AbilityUpgrade(this);

        // Entries follow the order of the level checks in this class: formation hit from level 1,
        // steering from level 2, faster marker from level 3.
        upgrades.addUpgrade("When the Rift forms, knocks back all enemies from the rift slightly and deals 85% magical damage.", 1);
        upgrades.addUpgrade("You can control the direction the line moves by turning your head.", 2);
        upgrades.addUpgrade("Increase the line's movement speed slightly.", 1);

        return upgrades;
    }
}
