/*
 * Boss attack that waits for a charge bar and then fires 15 web strands, one every 3 ticks, toward
 * where the boss faces. Each strand is its own 1-tick runnable that moves a marker forward up to
 * three steps per tick. The first target within 0.5 blocks of a step takes damage, gets
 * WEB_SPRAY_SLOW or has it extended, and that strand ends. The boss is slowed from the start of
 * the charge until the 15th shot.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.visceri;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageInfo;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class SpellWebBarrage extends Spell {
	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	private ChargeUpManager mChargeUp;
	private static final Random RANDOM = new Random();

	public SpellWebBarrage(Core plugin, LivingEntity entity, EntityData data) {
		mPlugin = plugin;
		mBoss = entity;
		mData = data;
		mChargeUp = new ChargeUpManager(mBoss, 45, ChatColor.GREEN + "Charging " + ChatColor.GRAY + "Web Barrage...", BarColor.WHITE, BarStyle.SEGMENTED_10, 50);
	}

	public void shootStrand(Vector dir) {
		Location loc = mBoss.getLocation();
		World world = loc.getWorld();
		world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 2f, 2f);
		world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 2f, 2f);
		ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0, 0, 0, 0.2f, 15, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.125f, 8, loc, 40);
		// The scaled and rotated parameter only sets curve. The strand's own starting direction is
		// the eye direction set in the runnable below.
		dir = dir.clone().multiply(12);
		// Adds random spread: nextInt(21) - 10 covers -10..10 and nextInt(51) - 25 covers -25..25
		// around the x and y axes.
		dir = VectorUtils.rotateXAxis(dir, RANDOM.nextInt(21) - 10);
		dir = VectorUtils.rotateYAxis(dir, RANDOM.nextInt(51) - 25);
		Vector curve = dir.clone().normalize();
		new BukkitRunnable() {
			Location loc = mBoss.getEyeLocation();
			Vector dir = loc.getDirection().normalize().multiply(4);
			// The box only carries the strand's position; hits are checked by distance from its
			// center, not by the box's bounds.
			BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
			int t = 0;
			@Override
			public void run() {
				t++;
				boolean cancel = false;
				for (int i = 0; i < 3; i++) {
					if (t > 30) {
						cancel();
						break;
					}

					// Each step pulls dir by half a unit toward curve, so the strand starts at
					// four times the eye direction and bends toward the randomized aim.
					dir.add(curve.clone().multiply(0.5));
					Vector _dir = dir.clone();
					// A single step never moves farther than 0.75 blocks, however long dir has
					// grown.
					if (_dir.length() > 0.75) {
						_dir = _dir.normalize().multiply(0.75);
					}
					box.shift(_dir);
					Location l = box.getCenter().toLocation(loc.getWorld());
					ParticleEffect.END_ROD.display(mBoss, 0, 0, 0, 0, 1, l, 40);
					ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0, 1, l, 40);
					ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.15f, 0.15f, 0.15f, 0.1f, 4, l, 40);
					// The break stops after the first entity, so a strand damages at most one
					// target before the cancel below ends it.
					for (LivingEntity entity : Utils.targetsInRange(mBoss, l, 0.5)) {
						MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
						mData.abilityDamage(new DamageInfo().target(entity).multipliers(new double[] {0.65, 0.0}));
						TemporaryStatus status = mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.WEB_SPRAY_SLOW);
						if (status == null) {
							EntityData data = mPlugin.mEntityManager.getEntityData(entity);
							status = data.addTemporaryStatus(TemporaryStatuses.WEB_SPRAY_SLOW);
							status.mTime = 20;
							status.mEntity = entity;
							status.mApplier = mBoss;
							status.run();
						} else {
							status.mTime += 20;
						}
						cancel = true;
						break;
					}
					if (cancel) {
						cancel();
						break;
					}
				}
				// A strand lives at most 15 runs of up to 3 steps, so it reaches at most 45 × 0.75
				// = 33.75 blocks from the eye.
				if (t >= 15) {
					this.cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}

	@Override
	public void run() {
		// The slow is lifted when the 15th shot fires, not when the charge bar fills.
		mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 19980, 100));
		World world = mBoss.getWorld();
		BukkitRunnable runnable = new BukkitRunnable() {
			int t = 0;
			float pitch = 0.5f;
			@Override
			public void run() {
				if (t % 2 == 0) {
					world.playSound(mBoss.getLocation(), Sound.ENTITY_FOX_SPIT, 3f, pitch);
				}
				t++;
				// The pitch climbs from 0.5 by 1/60 per tick while the bar fills.
				pitch += 1f / 60;
				if (mChargeUp.nextTick()) {
					cancel();
					// The bar is reset as soon as it completes, so the next cast starts from an
					// empty bar.
					mChargeUp.reset();
					BukkitRunnable runnable = new BukkitRunnable() {
						int t = 0;
						@Override
						public void run() {
							t++;
							// The boss's facing is read again for each shot, so turning during the
							// volley sweeps the strands.
							shootStrand(mBoss.getLocation().getDirection());
							if (t >= 15) {
								mBoss.removePotionEffect(PotionEffectType.SLOW);
								cancel();
							}
						}
					};
					// Shots fire at ticks 0, 3, … 42 after the charge, 15 in total.
					runnable.runTaskTimer(mPlugin, 0, 3);
					mActiveRunnables.add(runnable);
				}
			}
		};
		runnable.runTaskTimer(mPlugin, 0, 1);
		mActiveRunnables.add(runnable);
	}

	@Override
	public int cooldownTicks() {
		return 160;
	}

}
