package me.Ralvimex.mobs.core;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * A boss's health bar, shown to the players within range of it. The bar starts hidden: the boss
 * shows it while it has threat and hides and resets it when the threat is gone.
 */
public class BossBarManager {
	private final LivingEntity mBoss;
	private final int mRange;
	private final BossBar mBar;

	public BossBarManager(LivingEntity boss, int range, String title, BarColor color, BarStyle style) {
		mBoss = boss;
		mRange = range;
		mBar = Bukkit.createBossBar(title, color, style);
		mBar.setVisible(false);
	}

	public BossBar getBossBar() {
		return mBar;
	}

	/** Follows the boss's health and the players in range. */
	public void update() {
		double max = mBoss.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
		mBar.setProgress(Math.max(0, Math.min(1, mBoss.getHealth() / max)));
		showInRange(mBar, mBoss, mRange);
	}

	/** Takes the bar off every player. */
	public void reset() {
		mBar.removeAll();
	}

	/** Adds the players within range of the entity to the bar and removes the others. */
	static void showInRange(BossBar bar, LivingEntity entity, int range) {
		for (Player player : new ArrayList<>(bar.getPlayers())) {
			if (!player.getWorld().equals(entity.getWorld()) || player.getLocation().distance(entity.getLocation()) > range) {
				bar.removePlayer(player);
			}
		}
		for (Player player : entity.getWorld().getPlayers()) {
			if (player.getLocation().distance(entity.getLocation()) <= range && !bar.getPlayers().contains(player)) {
				bar.addPlayer(player);
			}
		}
	}
}
