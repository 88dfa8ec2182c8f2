/*
 * Tracks an item's refinement progress, read from the optional "refinement" object in the item's
 * JSON. It derives XP costs and rewards from the item's level, its tier multiplier and the
 * refinement level. Adding XP to mXP and then calling updateLevel converts that XP into levels,
 * and getAsJsonObject writes the state back for storage.
 */
package me.Ralvimex.items.refinements;

import com.google.gson.JsonObject;

import me.Ralvimex.items.types.RPGItem;

public class RefinementData {
    private JsonObject mJson;
    public RPGItem mRPGItem;

    public int mXP = 0;
    public int mLevel = 0;
    public int mRefinementXP = 0;

    public RefinementData(JsonObject enhancementData, RPGItem rpgItem) {
        mRPGItem = rpgItem;

        if(enhancementData.has("refinement")) {
            mJson = enhancementData.get("refinement").getAsJsonObject();

            if(mJson.has("xp"))    mXP             = mJson.get("xp").getAsInt();
            if(mJson.has("level"))   mLevel          = mJson.get("level").getAsInt();
            if(mJson.has("refinementXp")) mRefinementXP = mJson.get("refinementXp").getAsInt();
        } else {
            mJson = new JsonObject();
        }

        updateLevel();
    }

    /**
     * Writes into the stored object, which is the passed JSON's own nested object when one
     * existed, so that JSON sees the update too.
     */
    public JsonObject getAsJsonObject() {
        mJson.addProperty("xp", mXP);
        mJson.addProperty("level", mLevel);

        if(mRefinementXP > 0) mJson.addProperty("refinementXp", mRefinementXP);
        else mJson.remove("refinementXp");

        return mJson;
    }

    public int getCoinCost() {
        if(mRefinementXP > 0) return mRefinementXP / 3;

        // Half of the getXPGiven formula, rounded down; with a stored refinementXp, the cost is a
        // third of it instead.
        return (int)((25) * (1 + ((mRPGItem.mLevel - 1)*0.5)) * (mRPGItem.mTier.getXPMultiplier()) * (1 + mLevel * 0.4)) / 2;
    }

    public int getXPGiven() {
        if(mRefinementXP > 0) return mRefinementXP;

        return (int)((25) * (1 + ((mRPGItem.mLevel - 1)*0.5)) * (mRPGItem.mTier.getXPMultiplier()) * (1 + mLevel * 0.4));
    }

    public int getXPRequired() {

        return (int) ((100) * (1 + ((mRPGItem.mLevel - 1)*0.25)) * (mRPGItem.mTier.getXPMultiplier()) * (1 + mLevel * 0.2));
    }

    /**
     * Recurses while the XP covers the requirement, which grows with each level, and the level
     * stays below the tier's cap. With a level-1 item, multiplier 1 and 300 XP at level 0, it pays
     * 100 and then 120, ending at level 2 with 80 XP left.
     */
    public void updateLevel() {
        int xpRequired = getXPRequired();

        if(mXP >= xpRequired && mLevel < mRPGItem.mTier.getMaxRefinement()) {
            mXP -= xpRequired;
            mLevel++;

            if(mRPGItem != null) {
                if (mLevel < mRPGItem.mTier.getMaxRefinement()) {
                    updateLevel();
                }
            }
        } else if (mLevel > mRPGItem.mTier.getMaxRefinement()) {
            mLevel = mRPGItem.mTier.getMaxRefinement();
        }
    }
}
