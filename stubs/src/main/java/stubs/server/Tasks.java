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
    private int ids;

    Tasks(StandInServer server) {
        this.server = server;
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable job;
        final long period;
        volatile long due;
        volatile boolean cancelled;

        Task(int id, Plugin plugin, Runnable job, long due, long period) {
            this.id = id;
            this.plugin = plugin;
            this.job = job;
            this.due = due;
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
            cancelled = true;
        }
    }

    private synchronized Task add(Plugin plugin, Runnable job, long delay, long period) {
        Task task = new Task(++ids, plugin, job, server.tick() + Math.max(1, delay), period);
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
        return add(plugin, job, delay, Math.max(1, period));
    }

    synchronized void cancelTasks(Plugin plugin) {
        tasks.forEach(t -> t.cancelled |= t.plugin == plugin);
    }

    /** At once, on a thread of its own; a failure is logged. */
    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable job) {
        Task task;
        synchronized (this) {
            task = new Task(++ids, plugin, job, 0, 0);
        }
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Throwable e) {
                server.error("Asynchronous task of " + plugin.getName() + " failed", e);
            }
        }, "Async task of " + plugin.getName());
        thread.setDaemon(true);
        thread.start();
        return task;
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
                server.error("Task #" + t.id + " of " + t.plugin.getName() + " failed", e);
            }
        }
    }
}
