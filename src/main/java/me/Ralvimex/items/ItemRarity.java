/*
 * Defines the item rarity tiers, each holding an id, display name, main and secondary chat
 * colours, XP multiplier, level modifier, a GPAD value and two attribute factors. getTier maps a
 * stored id back to a tier, and the colour getters return strings ready to prefix item text.
 */
package me.Ralvimex.items;

import net.md_5.bungee.api.ChatColor;

public enum ItemRarity {

    /**
     * Arguments follow the constructor order; ARTIFACT repeats LEGENDARY's numbers except its XP
     * multiplier, and UNIQUE repeats UNCOMMON's level, GPAD and attribute values.
     */
    JUNK("Junk", "Junk", ChatColor.of("#b5b5b5"), ChatColor.of("#7a7a7a"), 0.75, 0, 0.15, 0.2, 0),
    COMMON("Common", "Common", ChatColor.of("#ffffff"), ChatColor.of("#c2c2c2"), 1, 0, 0.1, 0.2, 0),
    UNCOMMON("Uncommon", "Uncommon", ChatColor.of("#37d456"), ChatColor.of("#77e68d"), 1.5, 1, 0.2, 0.33, 0.07),
    RARE("Rare", "Rare", ChatColor.of("#0083e0"), ChatColor.of("#6cbcf5"), 2, 3, 0.35, 0.427, 0.123),
    EPIC("Epic", "Epic", ChatColor.of("#914ecc"), ChatColor.of("#b794d6"), 2.5, 5, 0.5, 0.525, 0.175),
    LEGENDARY("Legendary", "Legendary", ChatColor.of("#ff6200"), ChatColor.of("#ffa46b"), 3, 7, 0.7, 0.655, 0.245),
    ARTIFACT("Artifact", "Artifact", ChatColor.of("#e64337"), ChatColor.of("#f09089"), 3.5, 7, 0.7, 0.655, 0.245),
    UNIQUE("Unique", "Unique", ChatColor.of("#ffed7a"), ChatColor.of("#fff7c2"), 2.5, 1, 0.2, 0.33, 0.07),
    RELIC("Relic", "Relic", ChatColor.of("#02cfcf"), ChatColor.of("#80eded"), 3, 3, 0.4, 0.427, 0.123);

    private final String mId;
    private final String mDisplayName;
    private final ChatColor mColor;
    private final ChatColor mSubColor;
    private final double mXPMultiplier;
    private final int mLevelModifier;
    private final double mGPAD;
    private final double mBaseAttributeDps; // total attribute modification given to attacks (for items in your main hand)
    private final double mAccAttributeDps; // total attribute modification given to attacks (for items in your inventory)

    ItemRarity(String id, String displayName, ChatColor color, ChatColor subColor, double xpMultiplier, int levelModifier, double GPAD, double baseAttributeDps, double accAttributeDps) {
        mId = id;
        mDisplayName = displayName;
        mColor = color;
        mSubColor = subColor;
        mXPMultiplier = xpMultiplier;
        mLevelModifier = levelModifier;
        mGPAD = GPAD;
        mBaseAttributeDps = baseAttributeDps;
        mAccAttributeDps = accAttributeDps;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * The RESET prefix clears bold, italic and similar formatting left over from earlier text
     * before the colour applies.
     */
    public String getColor() {
        return "" + ChatColor.RESET + mColor;
    }

    public String getSubColor() {
        return "" + ChatColor.RESET + mSubColor;
    }

    public double getXPMultiplier() {
        return mXPMultiplier;
    }

    public int getLevelModifier() {
        return mLevelModifier;
    }

    public double getGPAD() {
        return mGPAD;
    }

    /**
     * Adds the accessory share only when asked; for RARE, false gives 0.427 and true gives 0.427 +
     * 0.123 = 0.55.
     */
    public double getAttributeMultiplier(boolean includeAccessories) {
        return mBaseAttributeDps + (includeAccessories ? mAccAttributeDps : 0);
    }

    /**
     * Matches ids ignoring case, so "epic" finds EPIC; an unknown or null id matches nothing and
     * returns null.
     */
    public static ItemRarity getTier(String id) {
        for (ItemRarity value : ItemRarity.values()) {
            if (value.mId.equalsIgnoreCase(id)) {
                return value;
            }
        }

        return null;
    }
}
