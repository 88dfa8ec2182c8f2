/*
 * Holds an item's base stats, parsed from its "stats" JSON object, and an optional modifier group.
 * It renders a lore "Stats:" section from the combined stats. addStatInfo adds imbuement material
 * stats on top of the base stats, then adds modifier stats scaled by the item level. The base map
 * can be changed through setStat, and getStats hands out a copy.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Constants;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.ItemTier;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.imbuements.RPGImbuementMaterial;
import me.Ralvimex.items.modifiers.ModifierGroup;
import me.Ralvimex.items.modifiers.RPGModifier;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

public class RPGStatItem extends RPGItem {

	// main item stats
	private Map<Stat, Double> mStats;
	/**
	 * Stays an empty object when the JSON has no "stats" key; otherwise it is the same object
	 * taken from the item JSON.
	 */
	private JsonObject mJsonStats = new JsonObject();
	
	// for modifiers
	public ItemManager mManager;
	/**
	 * Remains null when the JSON has no "modifierGroup" key.
	 */
	public ModifierGroup mModifierGroup;
	/**
	 * When true, modifier values are left out of the totals and a "Random Modifier" line is shown
	 * instead.
	 */
	public boolean mHideModifier = false;
	
	public RPGStatItem(ItemManager manager, JsonObject json) {
		super(json);
		mStats = new HashMap<>();
		mManager = manager;
		if (json.has("stats")) {
			JsonObject statJson = json.get("stats").getAsJsonObject();
			mStats = constructStats(statJson);
			mJsonStats = statJson;
		}
		if (json.has("modifierGroup")) {
			mModifierGroup = manager.getModifierGroup(json.get("modifierGroup").getAsString());
		}
	}
	
	public Map<Stat, Double> getStats() {
		return new HashMap<>(mStats);
	}
	
	public JsonObject getJsonStats() {
		return mJsonStats;
	}
	
	/**
	 * A stat the item does not have reads as 0.
	 */
	public double getStat(Stat stat) {
		Double amt = mStats.get(stat);
		if (amt != null) {
			return amt;
		} else return 0;
	}
	
	public void setStat(Stat stat, double amt) {
		mStats.put(stat, amt);
	}
	
	/**
	 * Keys that Stat.getStat does not recognise are dropped; a recognised key whose value is not
	 * numeric makes getAsDouble throw.
	 */
	public static Map<Stat, Double> constructStats(JsonObject json) {
		Map<Stat, Double> stats = new HashMap<>();
		for (Map.Entry<String, JsonElement> key : json.entrySet()) {
			Stat stat = Stat.getStat(key.getKey());
			if (stat != null) {
				stats.put(stat, key.getValue().getAsDouble());
			}
		}
		return stats;
	}
	
	
	
	protected void addStatInfo(List<String> lore, RPGImbuementMaterial material, RPGModifier modifier) {
		// Works on a copy, so mStats is never changed by rendering.
		Map<Stat, Double> stats = new HashMap<>(mStats);
		if (material != null ) {
			Map<Stat, Double> imbueStats = material.getStats();
			for (Stat stat : imbueStats.keySet()) {
				// Imbue values add to the base value, e.g. base 5 plus imbue 3 gives 8.
				stats.put(stat, getStat(stat) + imbueStats.get(stat));
			}
		}
		if (modifier != null && !mHideModifier) {
			Map<Stat, Double> modifierStats = modifier.getStats();
			for (Stat stat : modifierStats.keySet()) {
				// The scaled modifier value is truncated before adding, e.g. 0.5 at level 7 gives
				// 3.5, so 3 is added.
				int amt = (int)(modifierStats.get(stat) * mLevel);
				stats.put(stat, stats.getOrDefault(stat, 0.0) + amt);
			}
		}
		// With no stats at all, the whole section, including the imbuement footer, is left out.
		if (stats.size() > 0) {
			lore.add("");
			lore.add(Utils.getColor("#7afff2") + ChatColor.BOLD + "Stats:");
			// Line order follows HashMap iteration, not the order of the JSON keys.
			for (Stat stat : stats.keySet()) {
				double amt = stats.get(stat);
				String addon = Utils.getColor("#66ff82") + "+";
				String reforgeMod = "";
				if (material != null) {
					Map<Stat, Double> imbueStats = material.getStats();
					if (imbueStats.containsKey(stat)) {
						double reforgeAmt = imbueStats.get(stat);
						// Double.toString through BigDecimal strips trailing zeros, so 5.0 prints
						// as "5" and 2.50 prints as "2.5".
						String amtString = new BigDecimal(Double.toString(reforgeAmt)).stripTrailingZeros().toPlainString();
						reforgeMod = Constants.IMBUE_COLOR + " (" + Utils.getColor("#66ff82") + "+" + amtString + Constants.IMBUE_COLOR + stat.getAddon() + ")";
						// A negative imbue amount is shown in red without "+", because amtString
						// already carries the minus sign.
						if (reforgeAmt < 0) {
							reforgeMod = Constants.IMBUE_COLOR + " (" + Utils.getColor("#ff7070") + amtString + Constants.IMBUE_COLOR + stat.getAddon() + ")";
						}
					}
				}
				// A negative total also drops the green "+", for the same reason.
				if (amt < 0) {
					addon = Utils.getColor("#ff7070");
				}
				String amtString = new BigDecimal(Double.toString(amt)).stripTrailingZeros().toPlainString();
				if (!reforgeMod.isEmpty()) {
					lore.add("  " + addon + amtString + stat.getAddon() + Constants.IMBUE_COLOR + " " + stat.getName() + reforgeMod);
				} else {
					lore.add("  " + addon + amtString + stat.getAddon() + Utils.getColor("#e09eff") + " " + stat.getName());
				}
			}
			// Only shown when the modifier is hidden and actually has stats.
			if (modifier != null && modifier.getStats().size() > 0 && mHideModifier) {
				lore.add(Utils.getColor("#66ff82") + "  +" + Utils.getColor("#e09eff") + " Random Modifier");
			}
			if (material != null) {
				ItemTier tier = material.mTier;
				lore.add("");
				lore.add(Utils.getColor("#a5cef0") + "Imbued Using: " + tier.getSubColor() + "[" + tier.getColor() + material.mDisplayName + tier.getSubColor() + "]");
			}
		}
	}
}
