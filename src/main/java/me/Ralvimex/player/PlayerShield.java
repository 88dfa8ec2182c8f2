package me.Ralvimex.player;

import me.Ralvimex.items.types.RPGShield;

/**
 * The shield a player holds in the off hand. mBlock is what is left of the block amount, up to
 * mMaxBlock; while mBlocking is set, hits from the front are taken off it first.
 */
public class PlayerShield {

	private RPGShield mShield = null;
	public boolean mBlocking = false;
	public double mBlock = 0;
	public double mMaxBlock = 0;

	public RPGShield getShield() {
		return mShield;
	}

	/**
	 * A new shield starts with its full block amount; taking the shield off ends blocking.
	 */
	public void setShield(RPGShield shield) {
		mShield = shield;
		if (shield == null) {
			mBlocking = false;
			mBlock = 0;
		} else {
			mBlock = shield.getBlock();
		}
	}
}
