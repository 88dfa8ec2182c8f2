package me.Ralvimex.items;

/**
 * How a consumable is used: INSTANT on a right click, DRINK when the drink or eat animation ends.
 * The constant name is the "action" value of the item's potionMeta.
 */
public enum ConsumableAction {
	INSTANT("Right Click to Consume"),
	DRINK("Hold Right Click to Consume");

	private final String mName;

	ConsumableAction(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
