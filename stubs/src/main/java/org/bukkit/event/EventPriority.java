// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event;

/** The order handlers run in, first to last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
