package me.Ralvimex.tasks;

/**
 * Who a content task is for. The constant name is what task files store; the name is shown and
 * typed in /tasklist, so it is one word.
 */
public enum ContentTaskType {
	BUILDER(0, "Builder", "Structures, terrain and decoration in the world."),
	WRITER(1, "Writer", "Quests, dialogue and NPC placement."),
	DESIGNER(2, "Designer", "Items, mobs, loot and balance."),
	DEVELOPER(3, "Developer", "Plugin code, bugs and technical features.");

	private final int mId;
	private final String mName;
	private final String mDescription;

	ContentTaskType(int id, String name, String description) {
		mId = id;
		mName = name;
		mDescription = description;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * Ids wrap around, so the id after the last type is the first one.
	 */
	public static ContentTaskType getTaskFromId(int id) {
		int index = Math.floorMod(id, values().length);
		for (ContentTaskType type : values()) {
			if (type.mId == index) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Matches the display name or the constant name, ignoring case; null if neither matches.
	 */
	public static ContentTaskType getTaskFromName(String name) {
		for (ContentTaskType type : values()) {
			if (type.mName.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
