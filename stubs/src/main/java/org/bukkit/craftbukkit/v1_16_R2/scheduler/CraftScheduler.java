// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_16_R2.scheduler.CraftScheduler): tasks run only
// when the server ticks. Asynchronous tasks run on the ticking thread too, in order, so runs are repeatable.
package org.bukkit.craftbukkit.v1_16_R2.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final List<CraftTask> tasks = new ArrayList<>();
    private int ids = 1;
    private long currentTick = 0;

    public CraftScheduler() {
    }

    /** One server tick: runs, in order of due tick then creation, each task due now and scheduled before this tick. */
    public void tick() {
        List<CraftTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (CraftTask task : tasks) {
                if (!task.cancelled && task.nextRun <= currentTick) {
                    due.add(task);
                }
            }
        }
        due.sort(Comparator.comparingLong((CraftTask t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (CraftTask task : due) {
            if (task.cancelled) {
                continue;
            }
            try {
                task.task.run();
            } catch (Throwable t) {
                // CraftBukkit logs a failing task through its owning plug-in's own logger, but
                // this stub writes the same warning to the "Minecraft" logger instead.
                Logger.getLogger("Minecraft").log(Level.WARNING, "Task #" + task.id + " for "
                        + (task.plugin == null ? "?" : task.plugin.getDescription().getFullName()) + " generated an exception", t);
            }
            synchronized (this) {
                if (task.period > 0 && !task.cancelled) {
                    task.nextRun = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }

    private synchronized CraftTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (runnable == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        if (delay < 0L) {
            delay = 0L;
        }
        if (period == 0L) {
            period = 1L;
        } else if (period < -1L) {
            period = -1L;
        }
        CraftTask task = new CraftTask(plugin, runnable, ids++, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        for (CraftTask task : tasks) {
            if (task.id == taskId) {
                task.cancelled = true;
            }
        }
        tasks.removeIf(t -> t.id == taskId);
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        for (CraftTask task : tasks) {
            if (task.plugin == plugin) {
                task.cancelled = true;
            }
        }
        tasks.removeIf(t -> t.plugin == plugin);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0L, -1L);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        CraftTask scheduled = schedule(plugin, task, 0L, -1L);
        scheduled.started = true;
        return scheduled;
    }

    /** Runs the plug-in's async tasks that a real server's workers would already have started, as it stops. */
    public void finishStarted(Plugin plugin) {
        List<CraftTask> started = new ArrayList<>();
        synchronized (this) {
            for (CraftTask task : tasks) {
                if (task.plugin == plugin && task.started && !task.cancelled) {
                    started.add(task);
                }
            }
            tasks.removeAll(started);
        }
        for (CraftTask task : started) {
            task.task.run();
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1L);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }
}
