/*
 * Drives a boss's recurring summons from repeated calls to run, which count the shared field t
 * down by 5 per call. When t reaches zero, run starts one or more bunches of swarmlings and resets
 * t. Eggs are scattered whenever t is a multiple of a health-dependent rate. Every summon goes
 * through spawn, which shows a web telegraph for 20 ticks before creating the mob. Eggs from
 * spawnEggs(true) turn into a swarmling 200 ticks later if they are still alive.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.visceri;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.ParticleEffect.ItemData;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellQueensCalling extends Spell {
	/**
	 * Starting at 60, t reaches 0 after 12 calls; that call also scatters eggs, because 0 %
	 * eggRate is 0. The first bunches come on the 13th call.
	 */
	private int t = 60;
	private RPGMob mSwarmer;
	private RPGMob mGuard;
	private RPGMob mDevourer;
	private RPGMob mTrapweaver;
	private RPGMob mEgg;
	private Core mPlugin;
	private LivingEntity mBoss;
	private static final ThreadLocalRandom RANDOM = ThreadLocalRandom.current();

	public SpellQueensCalling(Core plugin, LivingEntity boss) {
		mPlugin = plugin;
		mBoss = boss;
		mSwarmer = plugin.mMobManager.getMob("burrow_swarmling");
		mGuard = plugin.mMobManager.getMob("burrow_nestguard");
		mDevourer = plugin.mMobManager.getMob("burrow_devourer");
		mTrapweaver = plugin.mMobManager.getMob("visceri_trapweaver");
		mEgg = plugin.mMobManager.getMob("visceri_egg");
	}

	public void spawn(Location loc, RPGMob mob, double reduction, boolean hatch) {
		World world = loc.getWorld();
		new BukkitRunnable() {
			int t = 0;
			@Override
			public void run() {
				// t is even on runs 0, 2, … 18, so the step sound plays 10 times during the
				// telegraph.
				if (t % 2 == 0) {
					world.playSound(loc, Sound.ENTITY_SPIDER_STEP, 1, 0.85f);
				}
				t ++;
				ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.125f, 10, loc, 40f);
				ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.WHITE_WOOL, (byte) 0), 0.4f, 0.2f, 0.4f, 0.125f, 10, loc, 40f);
				// t was already incremented, so this branch fires on the 20th run, and the timer
				// stops before the mob exists.
				if (t >= 20) {
					cancel();
					LivingEntity entity = mob.spawnMob(loc, reduction);
					world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.5f, 0.85f);
					world.playSound(loc, Sound.BLOCK_GRAVEL_BREAK, 1.5f, 0.85f);
					world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.5f);
					ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 30, loc, 40f);
					ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.WHITE_WOOL, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 40, loc, 40f);
					if (hatch) {
						new BukkitRunnable() {
							@Override
							public void run() {
								// An egg killed or unloaded within the 200-tick delay never
								// hatches.
								if (!entity.isDead() && entity.isValid()) {
									entity.remove();
									// This uses the egg's current location rather than the
									// original spawn point, so the swarmling appears where the egg
									// ended up.
									Location loc = entity.getLocation();
									mSwarmer.spawnMob(loc, 1.1);
									world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.5f, 0.85f);
									world.playSound(loc, Sound.BLOCK_GRAVEL_BREAK, 1.5f, 0.85f);
									world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.5f);
									ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 30, loc, 40f);
									ParticleEffect.ITEM_CRACK.display(mBoss, new ItemData(Material.WHITE_WOOL, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 40, loc, 40f);
								}
							}
						}.runTaskLater(mPlugin, 200);
					}
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	/**
	 * Places three eggs, on runs 0, 3 and 6 ticks apart. Positions are taken around the boss
	 * location captured when the method is called, not where the boss moves to.
	 */
	public void spawnEggs(boolean selfHatch) {
		Location loc = mBoss.getLocation();
		new BukkitRunnable() {
			int t = 0;
			@Override
			public void run() {
				t ++;
				Location l = loc.clone().add(RANDOM.nextDouble(-15, 15), 0, RANDOM.nextDouble(-15, 15));
				// The spot is rerolled at most 10 times while it is inside a solid block; after
				// that the last roll is used even if it is solid.
				for (int i = 0; i < 10 && l.getBlock().getType().isSolid(); i ++) {
					l = loc.clone().add(RANDOM.nextDouble(-15, 15), 0, RANDOM.nextDouble(-15, 15));
				}
				spawn(l, mEgg, 1, selfHatch);
				if (selfHatch) {
					
				}
				if (t >= 3) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 3);
	}

	/**
	 * One bunch is 15 swarmlings, one every 3 ticks, placed within ±6 blocks on x and z at the
	 * boss's height.
	 */
	public void spawnBunch() {
		Location loc = mBoss.getLocation();
		new BukkitRunnable() {
			int t = 0;
			@Override
			public void run() {
				t ++;
				Location l = loc.clone().add(RANDOM.nextDouble(-6, 6), 0, RANDOM.nextDouble(-6, 6));
				for (int i = 0; i < 10 && l.getBlock().getType().isSolid(); i ++) {
					l = loc.clone().add(RANDOM.nextDouble(-6, 6), 0, RANDOM.nextDouble(-6, 6));
				}
				spawn(l, mSwarmer, 1, false);
				if (t >= 15) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 3);
	}
	
	@Override
	public void run() {
		double percentage = mBoss.getHealth() / mBoss.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
		int eggRate = 160, spawnRate = 900;
		// With health above 50%, eggs come every 160 and bunches every 900. At 50% or less, eggs
		// come every 100. At 25% or less, the rates are 80 and 600, and eggs self-hatch.
		if (percentage <= 0.5) {
			eggRate = 100;
			if (percentage <= 0.25) {
				spawnRate = 600;
				eggRate = 80;
			}
		}
		if (t <= 0) {
			List<LivingEntity> targets = Utils.targetsInRange(mBoss, mBoss.getLocation(), 40);
			// Integer division: 0–7 nearby targets give 1 bunch (15 swarmlings), and 8–15 give 2.
			int bunches = 1 + targets.size() / 8;
			for (int i = 0; i < bunches; i ++) {
				spawnBunch();
			}
			t = spawnRate;
		}
		else {
			t -= 5;
		}
		// This runs after either branch. Right after a reset to 900 at mid health, 900 % 100 is 0,
		// so eggs fall on the same call as the bunches.
		if (t % eggRate == 0) {
			spawnEggs(percentage <= 0.25);
		}
	}

	@Override
	public int cooldownTicks() {
		return 0;
	}

}
