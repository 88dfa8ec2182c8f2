/*
 * Egg boss with no spells. Once engaged, it runs a 160-tick countdown, cracking every 8 ticks,
 * then removes itself, frees its spawner and spawns two swarmlings. reset drops a pending
 * countdown.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spawners.SpawnerEntity;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class HatchingEggBoss extends BossAbilityGroup {

	public static final String identityTag = "boss_hatchingegg";
	public static final int detectionRange = 110;

	private Core mPlugin;
	private LivingEntity mBoss;
	private BukkitRunnable mRunnable;

	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new HatchingEggBoss(plugin, boss);
	}

	public HatchingEggBoss(Core plugin, LivingEntity boss) {
		mPlugin = plugin;
		mBoss = boss;
		// There is no spell list; all behaviour starts in engage.
		super.constructBoss(plugin, identityTag, mBoss, null, null, detectionRange, null);
	}

	@Override
	public void engage() {

		RPGMob mob = mPlugin.mMobManager.getMob("burrow_swarmling");

		mRunnable = new BukkitRunnable() {
			World world = mBoss.getWorld();
			int t = 0;

			@Override
			public void run() {
				Location loc = mBoss.getLocation();
				if (!mBoss.isDead() && mBoss.isValid()) {
					// Bursts occur at t = 0, 8, ..., 152, twenty in all.
					if (t % 8 == 0) {
						world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.25f);
						world.playSound(loc, Sound.ENTITY_TURTLE_EGG_CRACK, 1.5f, 1f);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0f, 0f, 0f, 0.175f, 25,
								loc, 40);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.WHITE_WOOL, (byte) 0), 0f, 0f, 0f, 0.175f, 35,
								loc, 40);
					}
					t++;
					// Hatches on the 160th run, 8 seconds after engage.
					if (t >= 160) {
						// Cancelled first so that this run is the last one.
						this.cancel();
						// The first metadata value is the owning spawner; it starts its cooldown
						// and its entity reference is cleared.
						if (mBoss.hasMetadata("SpawnerGroupMetakey")) {
							SpawnerEntity spawner = (SpawnerEntity) ((MetadataValue) mBoss.getMetadata("SpawnerGroupMetakey").get(0)).value();
							spawner.startCooldown();
							spawner.mEntity = null;
						}
						mRunnable = null;
						mBoss.remove();
						// Both swarmlings spawn where the egg stood.
						mob.spawnMob(mBoss.getLocation(), 1.25);
						mob.spawnMob(mBoss.getLocation(), 1.25);
						world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.5f, 0.85f);
						world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.5f, 0.85f);
						world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.5f);
						ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.175f, 35, loc, 40);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 60,
								loc, 40);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.WHITE_WOOL, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 75,
								loc, 40);
					}
				} else {
					// A dead or invalid egg stops without hatching.
					this.cancel();
					mRunnable = null;
				}
			}
		};

		mRunnable.runTaskTimer(mPlugin, 0, 1);

	}

	@Override
	public void reset() {
		if (mRunnable != null) {
			mRunnable.cancel();
			mRunnable = null;
		}
	}

}
