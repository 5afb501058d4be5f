// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event;

/** Holds {@link EventHandler} methods. */
public interface Listener {
}
