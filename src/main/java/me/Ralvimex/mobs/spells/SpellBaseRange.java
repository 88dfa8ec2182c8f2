package me.Ralvimex.mobs.spells;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

/**
 * Base of the ranged mob abilities (the "ranged" object of a mob, which the subclasses read). They
 * fire at the mob's current target, when it can see it.
 */
public abstract class SpellBaseRange extends Spell {
	/** Closer than this, a ranged mob stops standing still to shoot and closes in instead. */
	private static final double MELEE_DISTANCE = 4;

	public final Core mPlugin;
	public final LivingEntity mEntity;

	public SpellBaseRange(Core plugin, LivingEntity entity, JsonObject json) {
		mPlugin = plugin;
		mEntity = entity;
	}

	@Override
	public boolean canRun() {
		if (!(mEntity instanceof Mob) || mEntity.isDead() || !mEntity.isValid()) {
			return false;
		}
		LivingEntity target = ((Mob) mEntity).getTarget();
		return target != null && target.isValid() && !target.isDead()
				&& target.getWorld().equals(mEntity.getWorld()) && mEntity.hasLineOfSight(target);
	}

	public boolean farEnough(LivingEntity target) {
		return target.getWorld().equals(mEntity.getWorld())
				&& target.getLocation().distance(mEntity.getLocation()) > MELEE_DISTANCE;
	}
}
