package me.Ralvimex.mobs.core;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.LivingEntity;

/**
 * The bar that fills while a boss channels a spell, shown to the players within range of the boss.
 */
public class ChargeUpManager {
	private final LivingEntity mBoss;
	private final int mChargeTime;
	private final int mRange;
	private final BossBar mBar;
	private int mTime = 0;

	public ChargeUpManager(LivingEntity boss, int chargeTime, String title, BarColor color, BarStyle style, int range) {
		mBoss = boss;
		mChargeTime = Math.max(1, chargeTime);
		mRange = range;
		mBar = Bukkit.createBossBar(title, color, style);
		mBar.setProgress(0);
	}

	/** Adds one tick; true once the charge is complete. */
	public boolean nextTick() {
		mTime++;
		mBar.setProgress(Math.min(1, (double) mTime / mChargeTime));
		BossBarManager.showInRange(mBar, mBoss, mRange);
		return mTime >= mChargeTime;
	}

	/** Empties the bar and takes it off every player. */
	public void reset() {
		mTime = 0;
		mBar.setProgress(0);
		mBar.removeAll();
	}
}
