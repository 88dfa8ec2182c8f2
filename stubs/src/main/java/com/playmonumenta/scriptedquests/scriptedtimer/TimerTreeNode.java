// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.scriptedtimer.TimerTreeNode): a place
// that shows a timer (a named armour stand, spawned on demand) as a value of the plug-in's quad tree.
package com.playmonumenta.scriptedquests.scriptedtimer;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;

import me.Ralvimex.utils.quadtree.reworked.QuadTreeValue;

public class TimerTreeNode extends QuadTreeValue {
	public final ScriptedTimer mTimer;
	private ArmorStand mStand = null;

	public TimerTreeNode(Location location, ScriptedTimer timer) {
		super(location);
		mTimer = timer;
	}

	public boolean isSpawned() {
		return mStand != null && mStand.isValid();
	}

	public void spawn() {
		if (isSpawned()) {
			return;
		}
		mStand = getLocation().getWorld().spawn(getLocation(), ArmorStand.class, stand -> {
			stand.setGravity(false);
			stand.setMarker(true);
			stand.setInvulnerable(true);
			stand.setVisible(false);
			stand.setCustomName(mTimer.mName);
			stand.setCustomNameVisible(true);
		});
	}

	/** The stand, or null before spawn(). */
	public ArmorStand getStand() {
		return mStand;
	}

	@Override
	public TimerTreeNode clone() {
		return new TimerTreeNode(getLocation().clone(), mTimer);
	}

	@Override
	public void destroy() {
		if (mStand != null) {
			mStand.remove();
			mStand = null;
		}
	}
}
