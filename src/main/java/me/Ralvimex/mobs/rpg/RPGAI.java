/*
 * Fixed set of AI dispositions, each holding a hex colour string, its own tags, the tags it
 * targets, and a retaliation flag; HOSTILE is the only one that targets "player" and retaliates.
 */
package me.Ralvimex.mobs.rpg;

public enum RPGAI {
	HOSTILE("#cc0e00", new String[]{"hostile"}, new String[]{"player"}, true),
	NEUTRAL("#fcf403", new String[]{"neutral"}, new String[]{}, false),
	FRIENDLY("#00ed33", new String[]{"friendly"}, new String[]{}, false),
	;

	private final String mHex;
	private String[] mTags;
	private String[] mTargetTags;
	private boolean mRetaliate;

	RPGAI(String hex, String[] tags, String[] targetTags, boolean retaliate) {
		this.mHex = hex;
		this.mTags = tags;
		this.mTargetTags = targetTags;
		this.mRetaliate = retaliate;
	}

	public String getHexCode() {
		return mHex;
	}

	/**
	 * Returns the shared array itself, so a caller that changes it changes the constant for every
	 * user.
	 */
	public String[] getTags() {
		return mTags;
	}

	public String[] getTargetTags() {
		return mTargetTags;
	}

	public boolean willRetaliate() {
		return mRetaliate;
	}
}
