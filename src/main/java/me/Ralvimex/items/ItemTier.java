/*
 * Defines the item rarity tiers, each pairing a lookup id and display name with a main and a
 * secondary chat color, an XP multiplier and a maximum refinement level; getTier maps a stored id
 * string back to its tier.
 */
package me.Ralvimex.items;

import net.md_5.bungee.api.ChatColor;

public enum ItemTier {
	JUNK ("Junk", "Junk", ChatColor.of("#b5b5b5"),
			ChatColor.of("#7a7a7a"), 0.75, 0),
	COMMON ("Common", "Common", ChatColor.of("#f7f7f7"),
			ChatColor.of("#c2c2c2"), 1d, 1),
	UNCOMMON ("Uncommon", "Uncommon", ChatColor.of("#37d456"),
			ChatColor.of("#77e68d"), 1.5, 2),
	RARE ("Rare", "Rare", ChatColor.of("#0083e0"),
			ChatColor.of("#6cbcf5"), 2d,  3),
	EPIC ("Epic", "Epic", ChatColor.of("#914ecc"),
			ChatColor.of("#b794d6"), 2.5, 4),
	LEGENDARY ("Legendary", "Legendary", ChatColor.of("#ff6200"),
			ChatColor.of("#ffa46b"), 3d, 5),
	ARTIFACT ("Artifact", "Artifact", ChatColor.of("#e64337"),
			ChatColor.of("#f09089"), 3.5, 6),
	/**
	 * UNIQUE and RELIC break the rising pattern of the tiers above them, so neither declaration
	 * order nor ordinal tracks XP multiplier or refinement cap.
	 */
	UNIQUE ("Unique", "Unique", ChatColor.of("#ffed7a"),
			ChatColor.of("#fff7c2"), 2.5, 2),
	RELIC ("Relic", "Relic", ChatColor.of("#02cfcf"),
			ChatColor.of("#80eded"), 3d, 3);


	private final String mId;
	private final String mDisplayName;
	private final ChatColor mColor;
	private final ChatColor mSubColor;
	private final double mXPMultiplier;

	private final int mMaxRefinement;


	ItemTier(String id, String displayName, ChatColor color, ChatColor subColor, double xpMultiplier, int maxRefinement) {
		mId = id;
		mDisplayName = displayName;
		mColor = color;
		mSubColor = subColor;
		mXPMultiplier = xpMultiplier;
		mMaxRefinement = maxRefinement;
	}

	public String getId() {
		return mId;
	}
	public String getDisplayName() {
		return mDisplayName;
	}
	/**
	 * The empty string makes the expression a string concatenation, since two ChatColor values
	 * cannot be added; the leading RESET clears bold or other formatting left by earlier text, and
	 * getSubColor works the same way.
	 */
	public String getColor() {
		return ChatColor.RESET + "" + mColor;
	}
	public String getSubColor() {
		return ChatColor.RESET + "" + mSubColor;
	}
	public double getXPMultiplier() {
		return mXPMultiplier;
	}
	public int getMaxRefinement() {
		return mMaxRefinement;
	}

	/**
	 * Linear scan that ignores case, so "rare" and "RARE" both give RARE; an unknown or null id
	 * falls through to null.
	 */
	public static ItemTier getTier(String id) {
		for (ItemTier tier : values()) {
			if (tier.mId.equalsIgnoreCase(id)) {
				return tier;
			}
		}
		return null;
	}

}
