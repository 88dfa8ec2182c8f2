/*
 * Runs one or more telegraphed dashes at the caster's current mob target. launchToPlayer drives a
 * single repeating task with a tick counter and a dash counter: it redraws the warning line every
 * tick up to chargeTicks, dashes on that tick, waits rate more ticks, resets the counter and warns
 * again, until all charges are used. dash walks the line in half-block steps, stops before solid
 * blocks, hits enemies along the way, then teleports the caster to where it stopped. The repeating
 * task is kept in mActiveRunnables, so Spell.cancel stops it mid-sequence.
 */
package me.Ralvimex.mobs.spells;

import java.util.HashSet;
import java.util.Set;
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
 * A charge: the boss marks its target (warningAction, then warningParticles along the line each
 * tick) for chargeTicks, then dashes along the line to where the target stands, at most range
 * blocks (startAction, particleAction along the path, hitAction on each enemy it passes through,
 * or only the first with stopOnFirstHit, endAction at the end). With several charges, the next one
 * follows rate ticks after the previous dash.
 */
public class SpellBaseCharge extends Spell {
	private final Core mPlugin;
	private final LivingEntity mBoss;
	/**
	 * In blocks; caps both the warning line and the dash length.
	 */
	private final int mRange;
	private final int mChargeTicks;
	private final boolean mStopOnFirstHit;
	private final int mCharges;
	private final int mRate;
	private final Consumer<LivingEntity> mWarningAction;
	private final Consumer<Location> mWarningParticles;
	private final Consumer<LivingEntity> mStartAction;
	private final Consumer<LivingEntity> mHitAction;
	private final Consumer<Location> mParticleAction;
	private final Runnable mEndAction;

	public SpellBaseCharge(Core plugin, LivingEntity boss, int range, int chargeTicks, boolean stopOnFirstHit, int charges, int rate,
			Consumer<LivingEntity> warningAction, Consumer<Location> warningParticles, Consumer<LivingEntity> startAction,
			Consumer<LivingEntity> hitAction, Consumer<Location> particleAction, Runnable endAction) {
		mPlugin = plugin;
		mBoss = boss;
		mRange = range;
		mChargeTicks = chargeTicks;
		mStopOnFirstHit = stopOnFirstHit;
		mCharges = charges;
		mRate = rate;
		mWarningAction = warningAction;
		mWarningParticles = warningParticles;
		mStartAction = startAction;
		mHitAction = hitAction;
		mParticleAction = particleAction;
		mEndAction = endAction;
	}

	@Override
	public void run() {
		if (mBoss instanceof Mob && ((Mob) mBoss).getTarget() != null) {
			launchToPlayer(((Mob) mBoss).getTarget());
		}
	}

	@Override
	public int cooldownTicks() {
		// For example chargeTicks 20, rate 10 and charges 3 give (20 + 10) * 3 = 90 ticks.
		return (mChargeTicks + mRate) * mCharges;
	}

	public void launchToPlayer(LivingEntity target) {
		// Called once before the task and again at the start of each later charge, when the
		// counter wraps.
		mWarningAction.accept(target);
		BukkitRunnable runnable = new BukkitRunnable() {
			int t = 0;
			int charges = 0;

			@Override
			public void run() {
				// Death, invalidity or a world change on either side ends the whole sequence:
				// remaining charges are dropped and no end action runs.
				if (mBoss.isDead() || !mBoss.isValid() || target.isDead() || !target.isValid() || !target.getWorld().equals(mBoss.getWorld())) {
					cancel();
					return;
				}
				t++;
				if (t <= mChargeTicks) {
					// Warning line from the boss to the target, redrawn as the target moves.
					Location loc = mBoss.getLocation().add(0, 1, 0);
					Vector dir = Utils.getDirectionTo(target.getLocation().add(0, 1, 0), loc);
					// Drawn from one block above the caster's feet every half block, capped at
					// range, so the line stops short of a target beyond it.
					double length = Math.min(mRange, loc.distance(target.getLocation().add(0, 1, 0)));
					for (double d = 0; d < length; d += 0.5) {
						mWarningParticles.accept(loc.clone().add(dir.clone().multiply(d)));
					}
				}
				// On this tick the warning line is also drawn; with chargeTicks 20 and rate 10,
				// ticks 1 to 20 warn, tick 20 dashes, ticks 21 to 29 idle, and tick 30 wraps.
				if (t == mChargeTicks) {
					dash(target);
					charges++;
					if (charges >= mCharges) {
						cancel();
					}
				} else if (t >= mChargeTicks + mRate) {
					// Resetting to 0 makes the next tick count 1 again, so the next charge warns
					// for the full chargeTicks.
					t = 0;
					mWarningAction.accept(target);
				}
			}
		};
		runnable.runTaskTimer(mPlugin, 0, 1);
		mActiveRunnables.add(runnable);
	}

	private void dash(LivingEntity target) {
		mStartAction.accept(target);
		Location loc = mBoss.getLocation();
		Vector dir = Utils.getDirectionTo(target.getLocation(), loc);
		// For example, a target 12 blocks away with range 8 gives 8 blocks, up to 16 half-block
		// steps.
		double length = Math.min(mRange, loc.distance(target.getLocation()));
		Vector step = dir.clone().multiply(0.5);
		Set<LivingEntity> hit = new HashSet<>();
		for (double d = 0; d < length; d += 0.5) {
			Location next = loc.clone().add(step);
			// Both the feet block and the block above are checked, so the caster never ends in a
			// wall; on a block it keeps the last clear location.
			if (next.getBlock().getType().isSolid() || next.clone().add(0, 1, 0).getBlock().getType().isSolid()) {
				break;
			}
			loc = next;
			Location body = loc.clone().add(0, 1, 0);
			mParticleAction.accept(body);
			boolean stop = false;
			for (Entity e : body.getWorld().getNearbyEntities(body, 1, 1, 1)) {
				// The hit set keeps one enemy from being hit again as the overlapping one-block
				// boxes of later steps pass over it.
				if (Utils.canBeDamaged(mBoss, e) && hit.add((LivingEntity) e)) {
					mHitAction.accept((LivingEntity) e);
					// Only stops after this whole box is checked, so every new enemy in the same
					// step is still hit.
					stop = mStopOnFirstHit;
				}
			}
			if (stop) {
				break;
			}
		}
		// The caster faces along the dash; if the first step was blocked it is teleported back to
		// its starting spot, and the end action runs only after the teleport.
		loc.setDirection(dir);
		mBoss.teleport(loc);
		mEndAction.run();
	}
}
