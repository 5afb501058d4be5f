// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
