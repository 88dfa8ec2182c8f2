// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.scheduler.CraftTask): one scheduled task.
package org.bukkit.craftbukkit.v1_16_R2.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

class CraftTask implements BukkitTask {
    final Runnable task;
    final Plugin plugin;
    final int id;
    /** Ticks between runs; -1 runs once. */
    final long period;
    long nextRun;
    boolean cancelled;
    /** Handed to an async worker at once (runTaskAsynchronously), so a real server has already started it. */
    boolean started;

    CraftTask(Plugin plugin, Runnable task, int id, long nextRun, long period) {
        this.plugin = plugin;
        this.task = task;
        this.id = id;
        this.nextRun = nextRun;
        this.period = period;
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        Bukkit.getScheduler().cancelTask(id);
    }
}
