package me.Ralvimex.mobs.bosses;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import me.Ralvimex.Core;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.mobs.core.BossBarManager;
import me.Ralvimex.mobs.core.SpellManager;
import me.Ralvimex.mobs.spells.Spell;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * A set of abilities a boss entity has, keyed by a scoreboard tag. constructBoss starts its timer,
 * which every 5 ticks updates the boss bar and, while the group is engaged (not idle), a player is
 * within the detection range and the boss is not stunned, runs each passive spell every
 * cooldownTicks() and casts the next active spell once mNextActiveTimer has run out. The
 * BossManager forwards the boss's events to the hooks below.
 */
public abstract class BossAbilityGroup {
	private static final int PERIOD = 5;

	public SpellManager mActiveSpells = null;
	/** Ticks until the next active spell. */
	public int mNextActiveTimer = 0;
	public boolean mIdle = true;

	private Core mPlugin;
	private String mIdentityTag;
	private LivingEntity mBoss;
	private List<Spell> mPassiveSpells = Collections.emptyList();
	private int[] mPassiveTimers = new int[0];
	private int mDetectionRange;
	private BossBarManager mBossBar;
	private BukkitRunnable mTimer;

	public void constructBoss(Core plugin, String identityTag, LivingEntity boss, SpellManager activeSpells, List<Spell> passiveSpells, int detectionRange, BossBarManager bossBar) {
		mPlugin = plugin;
		mIdentityTag = identityTag;
		mBoss = boss;
		if (activeSpells != null) {
			mActiveSpells = activeSpells;
		}
		if (passiveSpells != null) {
			mPassiveSpells = passiveSpells;
			mPassiveTimers = new int[passiveSpells.size()];
		}
		mDetectionRange = detectionRange;
		mBossBar = bossBar;
		mTimer = new BukkitRunnable() {
			@Override
			public void run() {
				tick();
			}
		};
		mTimer.runTaskTimer(plugin, PERIOD, PERIOD);
	}

	private void tick() {
		if (!mBoss.isValid()) {
			// Gone without a death or chunk unload (removed by a spell, for example).
			if (mPlugin.mBossManager.getBosses().containsKey(mBoss.getUniqueId())) {
				mPlugin.mBossManager.unload(mBoss);
			} else {
				unload();
			}
			return;
		}
		if (mBossBar != null) {
			mBossBar.update();
		}
		if (mIdle || mPlugin.mStatusManager.isStunned(mBoss) || !playerInRange()) {
			return;
		}
		try {
			for (int i = 0; i < mPassiveSpells.size(); i++) {
				Spell spell = mPassiveSpells.get(i);
				mPassiveTimers[i] = Math.max(0, mPassiveTimers[i] - PERIOD);
				if (mPassiveTimers[i] <= 0 && spell.canRun()) {
					spell.run();
					mPassiveTimers[i] = spell.cooldownTicks();
				}
			}
			mNextActiveTimer = Math.max(0, mNextActiveTimer - PERIOD);
			if (mNextActiveTimer <= 0 && mActiveSpells != null) {
				Spell spell = mActiveSpells.pickSpell();
				if (spell != null) {
					spell.cast(mPlugin);
					mNextActiveTimer = spell.mChannelTime + spell.cooldownTicks();
				}
			}
		} catch (Exception e) {
			mPlugin.getLogger().log(Level.WARNING, "A spell of boss " + mIdentityTag + " failed", e);
		}
	}

	private boolean playerInRange() {
		Location loc = mBoss.getLocation();
		for (Player player : mBoss.getWorld().getPlayers()) {
			if (player.getLocation().distance(loc) <= mDetectionRange) {
				return true;
			}
		}
		return false;
	}

	/** Stops whatever the spells of this group still have running. */
	private void cancelSpells() {
		for (Spell spell : mPassiveSpells) {
			spell.cancel();
		}
		if (mActiveSpells != null) {
			for (Spell spell : mActiveSpells.getSpells()) {
				spell.cancel();
			}
		}
	}

	/** The boss gained its first threat. */
	public void engage() {
		mIdle = false;
	}

	/** The boss lost all threat: spells in progress stop. */
	public void reset() {
		mIdle = true;
		cancelSpells();
	}

	public void death() {
		cancelSpells();
	}

	/** The boss is gone (dead, unloaded or removed): the timer, spells and boss bar stop. */
	public void unload() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		cancelSpells();
		if (mBossBar != null) {
			mBossBar.reset();
		}
	}

	public void bossDamagedEntity(EntityDamageByEntityEvent event) {
	}

	public void bossDamagedByEntity(EntityDamageByEntityEvent event) {
	}

	public void bossHealEvent(EntityHealEvent event) {
	}

	public void bossTargetLivingEntity(EntityTargetLivingEntityEvent event) {
	}

	public LivingEntity getBoss() {
		return mBoss;
	}

	public BossBarManager getBossBar() {
		return mBossBar;
	}
}
