/*
 * Boss behaviour with one spell that summons five "burrow_swarmling" mobs around the boss. The mob
 * type is looked up once and captured by the spell. Each cast plays sounds and a cloud, then for
 * each summon picks a random point within RADIUS and asks for a safe spot near it. constructBoss
 * registers the spell with the detection range.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.EntityUtils;
import me.Ralvimex.utils.LocationUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class BroodmotherBoss extends BossAbilityGroup {

	static final ThreadLocalRandom RANDOM = ThreadLocalRandom.current();
	
	private static final double RADIUS = 5;
	
	public static final String identityTag = "boss_broodmother";
	public static final int detectionRange = 110;

	Core mPlugin;
	LivingEntity mBoss;
	
	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new BroodmotherBoss(plugin, boss);
	}
	
	public BroodmotherBoss(Core plugin, LivingEntity boss) {
		mPlugin = plugin;
		mBoss = boss;
		
		RPGMob mob = plugin.mMobManager.getMob("burrow_swarmling");
		Spell summons = new Spell() {

			@Override
			public void run() {
				Location loc = mBoss.getLocation();
				World world = loc.getWorld();
				
				world.playSound(loc, Sound.ENTITY_SPIDER_STEP, 1.5f, 0.75f);
				world.playSound(loc, Sound.ENTITY_SKELETON_SHOOT, 1.5f, 0.85f);
				world.playSound(loc, Sound.ENTITY_IRON_GOLEM_DEATH, 1.5f, 0.9f);
				ParticleEffect.CLOUD.display(mBoss, 0f, 0.1f, 0f, 1f, 1, loc, 40);

				for (int i = 0; i < 5; i++) {
					// The vector only sets the spawn facing. Its horizontal parts are random
					// factors scaled by 0 to 19, and its height is 1 to 2. It is turned by up to
					// 180 degrees about Y, then by 80 to 100 degrees about X.
					Vector dir = VectorUtils.rotateXAxis(VectorUtils.rotateYAxis(new Vector((1D - 2D * RANDOM.nextDouble()) * RANDOM.nextInt(20),
							1D + RANDOM.nextDouble(), (1D - 2D * RANDOM.nextDouble()) * RANDOM.nextInt(20)), RANDOM.nextDouble() * 180D), 80D + RANDOM.nextDouble() * 20D);
					Location placeloc = LocationUtils.randomSafeLocationInRadius(
									LocationUtils.randomLocationInRadius(loc, RADIUS), 5);
					// With a safe spot, the mob spawns 1.5 blocks above it. Without one, it spawns
					// at the unchecked random point and is handed straight to
					// EntityUtils.removeEntity.
					if (placeloc != null)
						mob.spawnMob(Objects.requireNonNull(placeloc.setDirection(dir)).add(0, 1.5, 0), 1.25);
					else {
						EntityUtils.removeEntity(mPlugin, mob.spawnMob(Objects
								.requireNonNull(LocationUtils.randomLocationInRadius(loc, RADIUS)).setDirection(dir)
								.add(0, 1.5, 0), 1.25));
					}
				}
			}

			@Override
			public int cooldownTicks() {
				// Gives 3 to 7 seconds: nextInt(5) yields 0 to 4, so 60 to 140 ticks.
				return (int) ((3 + RANDOM.nextInt(5)) * 20);
			}
			
		};
		List<Spell> spells = Arrays.asList(summons);
		
		super.constructBoss(plugin, identityTag, mBoss, null, spells, detectionRange, null);
	}
	
}
