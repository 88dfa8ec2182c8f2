package me.Ralvimex.mobs.spells;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One ability of a boss or mob. Active spells are picked by a SpellManager and cast with
 * cast(plugin): a spell with a channel time gets the channel hooks each tick first, then run().
 * Passive spells are run() every cooldownTicks() (at least every 5 ticks). Runnables a cast
 * leaves going are kept in mActiveRunnables, so cancel() can stop them when the boss resets or
 * dies.
 */
public abstract class Spell {
	public String mId = "spell";
	public String mName = "Spell";
	public int mChannelTime = 0;
	public final Collection<BukkitRunnable> mActiveRunnables = new ArrayList<>();

	public abstract void run();

	public abstract int cooldownTicks();

	public boolean canRun() {
		return true;
	}

	/** A priority spell that can run is cast before any other. */
	public boolean priority() {
		return false;
	}

	protected void onChannelStart() {
	}

	protected void onChannelTick(int time) {
	}

	protected void onChannelFinish() {
	}

	public void cast(Plugin plugin) {
		if (mChannelTime <= 0) {
			run();
			return;
		}
		onChannelStart();
		BukkitRunnable channel = new BukkitRunnable() {
			int t = 0;

			@Override
			public void run() {
				t++;
				onChannelTick(t);
				if (t >= mChannelTime) {
					cancel();
					onChannelFinish();
					Spell.this.run();
				}
			}
		};
		channel.runTaskTimer(plugin, 1, 1);
		mActiveRunnables.add(channel);
	}

	public void cancel() {
		for (BukkitRunnable runnable : new ArrayList<>(mActiveRunnables)) {
			runnable.cancel();
		}
		mActiveRunnables.clear();
	}
}
