// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
    boolean isCancelled();

    void cancel();
}
