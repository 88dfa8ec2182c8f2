// Stand-in for the ScriptedQuests plug-in (com.playmonumenta.scriptedquests.scriptedtimer.TimerManager): the
// timers of timers/**.json, reset on the scheduler every period, and their stand places in one quad tree per world.
package com.playmonumenta.scriptedquests.scriptedtimer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

import com.google.gson.JsonElement;
import com.playmonumenta.scriptedquests.Plugin;

import me.Ralvimex.utils.quadtree.reworked.QuadTree;

public class TimerManager {
	private final Map<UUID, QuadTree<TimerTreeNode>> mQuadTrees = new HashMap<>();
	private final Map<String, ScriptedTimer> mTimers = new HashMap<>();

	public TimerManager(Plugin plugin) {
		plugin.forEachJson("timers", json -> {
			ScriptedTimer timer = new ScriptedTimer(json);
			mTimers.put(timer.mId, timer);
			Bukkit.getScheduler().runTaskTimer(plugin, timer::reset, timer.mPeriod, timer.mPeriod);
			if (json.has("stands")) {
				for (JsonElement element : json.get("stands").getAsJsonArray()) {
					Location loc = Plugin.parseLocation(element);
					TimerTreeNode node = new TimerTreeNode(loc, timer);
					QuadTree<TimerTreeNode> tree = mQuadTrees.computeIfAbsent(loc.getWorld().getUID(), k -> new QuadTree<>());
					tree.add(node);
					tree.getValues().add(node);
				}
			}
		});
		plugin.getLogger().info("Loaded " + mTimers.size() + " timers");
	}

	/** The world's tree of timer places, or null when it has none. */
	public QuadTree<TimerTreeNode> getQuadTree(World world) {
		return mQuadTrees.get(world.getUID());
	}
}
