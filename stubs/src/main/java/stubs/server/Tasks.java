// Stand-in server for running SKQuests: the scheduler, running tasks on the main thread by ticks.
package stubs.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks by due tick; run by the main thread in the order they were scheduled. */
final class Tasks implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();

    Tasks(StandInServer server) {
        this.server = server;
    }

    private final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable job;
        final long period;
        volatile long due;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable job, long due, long period) {
            this.plugin = plugin;
            this.job = job;
            this.due = due;
            this.period = period;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private synchronized Task add(Plugin plugin, Runnable job, long delay, long period) {
        Task task = new Task(plugin, job, server.tick() + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable job) {
        return add(plugin, job, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable job, long delay) {
        return add(plugin, job, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable job, long delay, long period) {
        // A negative period repeats every tick in this stub, unlike Bukkit's scheduler, which runs
        // such a task once; a zero period becomes one tick in both.
        return add(plugin, job, delay, Math.max(1, period));
    }

    synchronized void cancelTasks(Plugin plugin) {
        tasks.forEach(t -> t.cancelled |= t.plugin == plugin);
    }

    /** Runs the tasks due at this tick; a failing task is logged. */
    void tick(long now) {
        List<Task> due;
        synchronized (this) {
            tasks.removeIf(t -> t.cancelled);
            due = tasks.stream().filter(t -> t.due <= now).toList();
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.due = now + t.period;
            else t.cancelled = true;
            try {
                t.job.run();
            } catch (Throwable e) {
                server.error("A task of " + t.plugin.getName() + " failed", e);
            }
        }
    }
}
