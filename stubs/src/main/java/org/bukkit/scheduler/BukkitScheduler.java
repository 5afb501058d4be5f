// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the main thread by ticks (20 a second) */
public interface BukkitScheduler {
    /** On the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    /** After the delay, then every period ticks until cancelled. */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
