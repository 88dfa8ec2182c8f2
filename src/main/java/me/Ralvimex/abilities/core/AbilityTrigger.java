/*
 * Names the four input buttons that abilities are bound to, each with a numeric index and a
 * display name used in player messages.
 */
package me.Ralvimex.abilities.core;

public enum AbilityTrigger {
	LEFT_CLICK(0, "Left Click"),
	RIGHT_CLICK(1, "Right Click"),
	DROP_KEY(2, "Drop Key"),
	SWAP_KEY(3, "Swap Key");

	private final int mIndex;
	private final String mInputName;

	AbilityTrigger(int index, String inputName) {
		this.mIndex = index;
		this.mInputName = inputName;
	}
	public int getIndex() { return mIndex; }
	public String getInputName() { return mInputName; }

	/**
	 * Searches for the constant with the given index and returns null when no constant has it, for
	 * example for index 4.
	 */
	public static AbilityTrigger getAbilityTrigger(int index) {
		for (AbilityTrigger trigger : values())
			if (trigger.mIndex == index) return trigger;
		return null;
	}
}
