package me.Ralvimex.mobs.spells;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import me.Ralvimex.Core;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * A bolt spell: the caster charges for chargeTicks (tickAction each tick with the tick number),
 * then (castAction) fires a bolt at its target, or at every target within range. A bolt flies
 * speed blocks a tick for at most duration ticks (particleAction along the way) and ends on the
 * first enemy within hitbox (hitAction with blocked false) or, when it collides with blocks, on a
 * solid block (hitAction with a null target and blocked true).
 */
public class SpellBaseBolt extends Spell {

	public interface HitAction {
		void run(LivingEntity target, Location loc, boolean blocked);
	}

	private final Core mPlugin;
	private final LivingEntity mBoss;
	private final int mChargeTicks;
	private final int mDuration;
	private final double mSpeed;
	private final double mRange;
	private final double mHitbox;
	private final boolean mSingleTarget;
	private final boolean mCollidesWithBlocks;
	private final BiConsumer<LivingEntity, Integer> mTickAction;
	private final Consumer<LivingEntity> mCastAction;
	private final Consumer<Location> mParticleAction;
	private final HitAction mHitAction;

	public SpellBaseBolt(Core plugin, LivingEntity boss, int chargeTicks, int duration, double speed, double range, double hitbox,
			boolean singleTarget, boolean collidesWithBlocks, BiConsumer<LivingEntity, Integer> tickAction,
			Consumer<LivingEntity> castAction, Consumer<Location> particleAction, HitAction hitAction) {
		mPlugin = plugin;
		mBoss = boss;
		mChargeTicks = chargeTicks;
		mDuration = duration;
		mSpeed = speed;
		mRange = range;
		mHitbox = hitbox;
		mSingleTarget = singleTarget;
		mCollidesWithBlocks = collidesWithBlocks;
		mTickAction = tickAction;
		mCastAction = castAction;
		mParticleAction = particleAction;
		mHitAction = hitAction;
	}

	@Override
	public void run() {
		List<LivingEntity> targets = Utils.targetsInRange(mBoss, mBoss.getLocation(), mRange);
		if (targets.isEmpty()) {
			return;
		}
		if (mSingleTarget) {
			// The mob's own target when it is in range, otherwise any one of them.
			LivingEntity target = mBoss instanceof Mob && targets.contains(((Mob) mBoss).getTarget()) ? ((Mob) mBoss).getTarget() : targets.get(0);
			targets = List.of(target);
		}
		List<LivingEntity> finalTargets = targets;
		BukkitRunnable charge = new BukkitRunnable() {
			int t = 0;

			@Override
			public void run() {
				if (mBoss.isDead() || !mBoss.isValid()) {
					cancel();
					return;
				}
				t++;
				mTickAction.accept(mBoss, t);
				if (t >= mChargeTicks) {
					cancel();
					mCastAction.accept(mBoss);
					for (LivingEntity target : finalTargets) {
						launch(target);
					}
				}
			}
		};
		charge.runTaskTimer(mPlugin, 0, 1);
		mActiveRunnables.add(charge);
	}

	private void launch(LivingEntity target) {
		Location loc = mBoss.getEyeLocation();
		Vector dir = Utils.getDirectionTo(target.getLocation().add(0, target.getHeight() / 2, 0), loc);
		// Sub-steps no longer than the hitbox, so a fast bolt cannot pass through an enemy.
		int steps = Math.max(1, (int) Math.ceil(mSpeed / mHitbox));
		Vector step = dir.multiply(mSpeed / steps);
		BukkitRunnable bolt = new BukkitRunnable() {
			int t = 0;

			@Override
			public void run() {
				t++;
				for (int i = 0; i < steps; i++) {
					loc.add(step);
					if (mCollidesWithBlocks && loc.getBlock().getType().isSolid()) {
						cancel();
						mHitAction.run(null, loc, true);
						return;
					}
					for (Entity e : loc.getWorld().getNearbyEntities(loc, mHitbox, mHitbox, mHitbox)) {
						if (Utils.canBeDamaged(mBoss, e)) {
							cancel();
							mHitAction.run((LivingEntity) e, loc, false);
							return;
						}
					}
				}
				mParticleAction.accept(loc);
				if (t >= mDuration) {
					cancel();
				}
			}
		};
		bolt.runTaskTimer(mPlugin, 0, 1);
		mActiveRunnables.add(bolt);
	}

	@Override
	public int cooldownTicks() {
		return mChargeTicks + mDuration;
	}
}
