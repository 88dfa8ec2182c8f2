/*
 * Holds the upgrade tiers of one ability as a list of description and point-cost pairs, kept in
 * the order they were added.
 */
package me.Ralvimex.abilities.core;

import java.util.ArrayList;
import java.util.List;

public class AbilityUpgrade {
	public final Ability mAbility;
	private List<AbilityUpgradeInfo> mUpgrades = new ArrayList<>();

	public AbilityUpgrade(Ability ability) {
		mAbility = ability;
	}

	/**
	 * Returns the list itself rather than a copy, so callers can change its entries.
	 */
	public List<AbilityUpgradeInfo> getUpgrades() {
		return mUpgrades;
	}

	public void addUpgrade(String description, int points) {
		mUpgrades.add(new AbilityUpgradeInfo(description, points));
	}

	public static class AbilityUpgradeInfo {
		public String mDescription;
		public int mPoints;

		public AbilityUpgradeInfo(String description, int points) {
			mDescription = description;
			mPoints = points;
		}
	}

}
