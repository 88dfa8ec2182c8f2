package me.Ralvimex.abilities.core;

import org.bukkit.boss.BossBar;

/**
 * A channel or charge meter shown as a boss bar: a tick count that fills toward a maximum. The bar
 * shows while it fills and is hidden again by reset().
 */
public class ChargeBar {
	private final BossBar mBossBar;
	private int mMaxTime;
	private int mTime = 0;

	public ChargeBar(int ticks, BossBar bossBar) {
		mMaxTime = Math.max(1, ticks);
		mBossBar = bossBar;
	}

	/** Adds one tick; true once the bar is full. */
	public boolean nextTick() {
		return nextTick(1);
	}

	/** Adds delta ticks (negative drains the bar), kept within 0 and the maximum; true once full. */
	public boolean nextTick(int delta) {
		mTime = Math.max(0, Math.min(mMaxTime, mTime + delta));
		mBossBar.setProgress((double) mTime / mMaxTime);
		mBossBar.setVisible(true);
		return mTime >= mMaxTime;
	}

	public int getTime() {
		return mTime;
	}

	public void setMaxTime(int ticks) {
		mMaxTime = Math.max(1, ticks);
	}

	/** Empties the bar and takes it off the player's screen. */
	public void reset() {
		mTime = 0;
		mBossBar.setProgress(0);
		mBossBar.setVisible(false);
	}

	public BossBar getBossBar() {
		return mBossBar;
	}
}
