/*
 * Loads status definitions and applies them to living entities as running timed effects.
 * applyEffect looks up the target's entity data and cancels earlier effects of this same
 * definition when it is not stackable. It then adds a new Effect to the entity's status list and
 * starts it. The inner Effect adds the definition's stats, scaled by level, when applied and
 * removes the same amounts when it expires.
 */
package me.Ralvimex.player.statuseffects;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGStatItem;

import org.bukkit.entity.LivingEntity;

/**
 * A status effect defined in statuses/ of the data folder: "name", "type" (a StatusType, BUFF by
 * default), "stats" given per level, and the optional flags "stun" and "stackable". A
 * non-stackable status replaces the one already on the target.
 */
public class RPGStatus {

	private final Core mPlugin;
	public final String mName;
	public final StatusType mType;
	public final Map<Stat, Double> mStats;
	public final boolean mStun;
	public final boolean mStackable;

	public RPGStatus(Core plugin, JsonObject json) {
		mPlugin = plugin;
		mName = json.get("name").getAsString();
		// valueOf throws on a type name that is not a StatusType constant.
		mType = json.has("type") ? StatusType.valueOf(json.get("type").getAsString()) : StatusType.BUFF;
		mStats = json.has("stats") ? RPGStatItem.constructStats(json.get("stats").getAsJsonObject()) : new HashMap<>();
		mStun = json.has("stun") && json.get("stun").getAsBoolean();
		// Stackable defaults to true when the key is missing, and stun defaults to false.
		mStackable = !json.has("stackable") || json.get("stackable").getAsBoolean();
	}

	public TemporaryStatus applyEffect(LivingEntity target, LivingEntity applier, int level, int duration) {
		return applyEffect(target, applier, level, duration, 0);
	}

	/**
	 * Returns the running status, or null if the target has no entity data.
	 */
	public TemporaryStatus applyEffect(LivingEntity target, LivingEntity applier, int level, int duration, double absorption) {
		EntityData data = mPlugin.mEntityManager.getEntityData(target);
		if (data == null) {
			return null;
		}
		if (!mStackable) {
			// A copy is iterated so that cancel changing data.mStatuses cannot disturb the loop.
			for (TemporaryStatus status : new ArrayList<>(data.mStatuses)) {
				// Matching is by identity with this definition, so only effects created from this
				// same RPGStatus object are replaced.
				if (status instanceof Effect && ((Effect) status).getRPGStatus() == this) {
					status.cancel();
				}
			}
		}

		Effect status = new Effect(target);
		status.mApplier = applier;
		status.mLevel = level;
		status.mTime = duration;
		status.mAbsorption = absorption;
		status.mStun = mStun;
		data.mStatuses.add(status);
		status.run();
		return status;
	}

	private class Effect extends TemporaryStatus {

		private Effect(LivingEntity entity) {
			super(RPGStatus.this.mPlugin, entity, RPGStatus.this.mName, RPGStatus.this.mStackable, RPGStatus.this.mType);
		}

		private RPGStatus getRPGStatus() {
			return RPGStatus.this;
		}

		@Override
		public void onApply() {
			EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
			for (Map.Entry<Stat, Double> stat : mStats.entrySet()) {
				// A stat of 5 at level 3 adds 15, and onExpire removes the same product, so mLevel
				// must stay unchanged while the effect runs.
				data.addExtraStat(stat.getKey(), stat.getValue() * mLevel);
			}
			if (mStun) {
				data.calculateStats();
			}
		}

		@Override
		public void onExpire() {
			EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
			if (data != null) {
				for (Map.Entry<Stat, Double> stat : mStats.entrySet()) {
					data.removeExtraStat(stat.getKey(), stat.getValue() * mLevel);
				}
				if (mStun) {
					data.calculateStats();
				}
			}
		}

		@Override
		public JsonObject getAsJsonObject() {
			JsonObject json = new JsonObject();
			// Only the definition name and the run values are saved, not the stats.
			json.addProperty("rpgStatus", mName);
			json.addProperty("level", mLevel);
			json.addProperty("duration", mTime);
			json.addProperty("absorption", mAbsorption);
			return json;
		}
	}
}
