// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event;

/** An event that can be called off. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
