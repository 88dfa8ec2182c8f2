package me.Ralvimex.player.statuseffects;

import com.google.gson.JsonObject;

import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.HealType;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGConsumable;
import me.Ralvimex.items.types.RPGStatItem;
import me.Ralvimex.utils.Utils;

import org.bukkit.entity.Player;

/**
 * The effect of a consumed potion or food: its stats for the duration, and its "restoration"
 * health every tickRate ticks (once at once when there is no tick rate). Saved with the item's
 * potionMeta and the status name, so it comes back after a relog.
 */
public class ConsumableStatus extends TemporaryStatus {

	private final JsonObject mPotionMeta;
	private final JsonObject mJsonStats;
	private final Map<Stat, Double> mStats;
	private String mClassification = "";
	private int mHealth = 0;
	private int mTickRate = 0;
	private boolean mFresh;

	public ConsumableStatus(Core plugin, Player player, String name, RPGConsumable consumable) {
		this(plugin, player, name, consumable.getPotionMeta(), consumable.getJsonStats(), consumable.getDuration());
		mFresh = true;
	}

	public ConsumableStatus(Core plugin, Player player, String name, JsonObject json) {
		this(plugin, player, name, json.get("potionMeta").getAsJsonObject(),
				json.has("stats") ? json.get("stats").getAsJsonObject() : new JsonObject(), json.get("duration").getAsInt());
	}

	private ConsumableStatus(Core plugin, Player player, String name, JsonObject potionMeta, JsonObject stats, int duration) {
		super(plugin, player, name, StatusType.BUFF);
		mPotionMeta = potionMeta;
		mJsonStats = stats;
		mStats = RPGStatItem.constructStats(stats);
		mTime = duration;
		if (potionMeta.has("classification")) {
			mClassification = potionMeta.get("classification").getAsString();
		}
		if (potionMeta.has("restoration")) {
			JsonObject restoration = potionMeta.get("restoration").getAsJsonObject();
			if (restoration.has("health")) {
				mHealth = restoration.get("health").getAsInt();
			}
			if (restoration.has("tickRate")) {
				mTickRate = restoration.get("tickRate").getAsInt();
			}
		}
	}

	/**
	 * Consumables of one non-empty classification cannot be active together.
	 */
	public String getClassification() {
		return mClassification;
	}

	@Override
	public void onApply() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		for (Map.Entry<Stat, Double> stat : mStats.entrySet()) {
			data.addExtraStat(stat.getKey(), stat.getValue());
		}
		// Without a tick rate the health comes all at once, and only when first consumed.
		if (mFresh && mTickRate <= 0 && mHealth > 0) {
			Utils.healEntity(mEntity, mHealth, HealType.REGEN);
		}
	}

	@Override
	public void onTick(int ticks) {
		// Ticks count down from the duration, so this heals duration / tickRate times in all.
		if (mTickRate > 0 && mHealth > 0 && ticks % mTickRate == 0) {
			Utils.healEntity(mEntity, mHealth, HealType.REGEN);
		}
	}

	@Override
	public void onExpire() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		if (data != null) {
			for (Map.Entry<Stat, Double> stat : mStats.entrySet()) {
				data.removeExtraStat(stat.getKey(), stat.getValue());
			}
		}
	}

	@Override
	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		json.add("potionMeta", mPotionMeta);
		json.addProperty("name", mStatusName);
		json.addProperty("duration", mTime);
		json.add("stats", mJsonStats);
		return json;
	}
}
