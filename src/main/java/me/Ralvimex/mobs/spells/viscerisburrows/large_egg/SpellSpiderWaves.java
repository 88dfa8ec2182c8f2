/*
 * Spawns escalating waves of spider mobs around a boss and removes them again on teardown. run()
 * counts t down by 5 per call; when t reaches zero, wave() picks per-type counts from the wave
 * number and resets t to mWaveTime. Each spawnWaveMobs() task chooses a random non-solid spot
 * every 3 ticks and calls spawn(). spawn() plays a 20-tick web animation before creating the mob
 * and recording it in mMobs. destroy() relies on that list to remove every tracked mob.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.large_egg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.ParticleEffect.ItemData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellSpiderWaves extends Spell {
    private static final ThreadLocalRandom RANDOM = ThreadLocalRandom.current();
    private static final double RADIUS = 18;

    /**
     * Countdown to the next wave; starting at 20, the first wave fires on the fifth call to run()
     * (20, 15, 10, 5, 0).
     */
    private int t = 20;
    private int mWave = 0;
    /**
     * Reload value for t after each wave; 700 means 140 decrementing calls pass between waves.
     */
    public int mWaveTime = 700;

    private Core mPlugin;
    private LivingEntity mBoss;
    private RPGMob mSwarmer;
    private RPGMob mGuard;
    private RPGMob mDevourer;
    private RPGMob mTrapweaver;
    /**
     * Every mob spawned by this spell, kept so destroy() can remove them.
     */
    private List<LivingEntity> mMobs = new ArrayList<>();

    public SpellSpiderWaves(Core plugin, LivingEntity boss) {
        mPlugin = plugin;
        mBoss = boss;
        mSwarmer = mPlugin.mMobManager.getMob("burrow_swarmling");
        mGuard = mPlugin.mMobManager.getMob("burrow_nestguard");
        mDevourer = mPlugin.mMobManager.getMob("burrow_devourer");
        mTrapweaver = mPlugin.mMobManager.getMob("visceri_trapweaver");
    }

    public void spawn(Location loc, RPGMob mob) {
        World world = loc.getWorld();
        BukkitRunnable web = new BukkitRunnable() {
            int t = 0;
            @SuppressWarnings("deprecation")
            @Override public void run() {
                // t is tested before it is incremented, so the step sound plays on counts 0, 2 …
                // 18, ten times in all.
                if (t % 2 == 0) {
                    world.playSound(loc, Sound.ENTITY_SPIDER_STEP, 1.0f, 0.85f);
                }
                t++;

                ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.COBWEB, (byte)0), 0.4f, 0.2f, 0.4f, 0.125f, 10, loc, 40);
                ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.WHITE_WOOL, (byte)0), 0.4f, 0.2f, 0.4f, 0.125f, 10, loc, 40);

                if (t >= 20) {
                    this.cancel();

                    LivingEntity e = mob.spawnMob(loc);

                    world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.5f, 0.85f);
                    world.playSound(loc, Sound.BLOCK_GRAVEL_BREAK, 1.5f, 0.85f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.5f);

                    ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.COBWEB, (byte)0), 0.4f, 0.2f, 0.4f, 0.175f, 30, loc, 40);
                    ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.WHITE_WOOL, (byte)0), 0.4f, 0.2f, 0.4f, 0.175f, 40, loc, 40);

                    mMobs.add(e);
                }
            }
        };
        web.runTaskTimer(mPlugin, 0, 1);
        mActiveRunnables.add(web);
    }

    /**
     * The centre is the boss's position when the wave starts, not where it moves later; exactly
     * amount mobs are spawned, one every 3 ticks.
     */
    public void spawnWaveMobs(RPGMob mob, int amount) {
        Location loc = mBoss.getLocation();
        BukkitRunnable wave = new BukkitRunnable() {
            int t = 0;
            @Override public void run() {
                t++;
                // Offsets are uniform in an 18-block square on X and Z at the boss's Y level.
                Location l = loc.clone().add(RANDOM.nextDouble(-RADIUS, RADIUS), 0, RANDOM.nextDouble(-RADIUS, RADIUS));

                // Rerolls a solid spot up to 10 times; if all tries are solid, the last pick is
                // used anyway.
                for (int i = 0; i < 10; i++) {
                    if (l.getBlock().getType().isSolid()) {
                        l = loc.clone().add(RANDOM.nextDouble(-RADIUS, RADIUS), 0, RANDOM.nextDouble(-RADIUS, RADIUS));
                    } else {
                        break;
                    }
                }

                spawn(l, mob);

                if (t >= amount) {
                    this.cancel();
                }
            }
        };
        wave.runTaskTimer(mPlugin, 0, 3);
        mActiveRunnables.add(wave);
    }

    @Override public void run() {
        if (t <= 0) {
            wave();
        } else {
            t -= 5;
        }
    }

    public void wave() {
        mWave++;

        // Wave 1 gives 9 swarmlings and 3 nestguards, and each later wave adds 2 and 1 more
        // respectively.
        int swarmlings = 7 + mWave * 2;
        int nestguards = 2 + mWave;

        spawnWaveMobs(mSwarmer, swarmlings);
        spawnWaveMobs(mGuard, nestguards);

        // Devourers start at wave 4 (1, then 2 at wave 5); trapweavers start at wave 5 (1, then 2
        // at wave 7).
        if (mWave > 3) {
            int devourers = 1 + (mWave - 3) / 2;
            spawnWaveMobs(mDevourer, devourers);
            if (mWave > 4) {
                int weavers = 1 + (mWave - 4) / 3;
                spawnWaveMobs(mTrapweaver, weavers);
            }
        }

        t = mWaveTime;
    }

    public void destroy() {
        cancel();

        for (LivingEntity mob : mMobs) {
            mob.remove();
            // The location is read after remove(), so the smoke puff marks where the mob last
            // stood.
            Location loc = mob.getLocation();

            ParticleEffect.EXPLOSION_NORMAL.display(mob, 0, 0, 0, 0.2f, 15, loc, 40);
        }

        mMobs.clear();
    }

    @Override public int cooldownTicks() {
        return 0;
    }
}
