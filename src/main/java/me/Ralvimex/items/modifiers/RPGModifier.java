/*
 * Holds one modifier read from JSON: a required id and "stats" object parsed into a stat map, plus
 * an optional prefix and suffix.
 */
package me.Ralvimex.items.modifiers;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGStatItem;

public class RPGModifier {
    public final String mId;
    public String mPrefix = "";
    public String mSuffix = "";

    private Map<Stat, Double> mStats = new HashMap<>();


    public RPGModifier() {
        mId = "";
    }

    public RPGModifier(JsonObject json) {
        mId = json.get("id").getAsString();
        if(json.has("prefix"))
            mPrefix = json.get("prefix").getAsString() + " ";
        if(json.has("suffix"))
            mSuffix = " " + json.get("suffix").getAsString();

        mStats = RPGStatItem.constructStats(json.get("stats").getAsJsonObject());
    }

    public Map<Stat, Double> getStats() {
        return mStats;
    }
}
