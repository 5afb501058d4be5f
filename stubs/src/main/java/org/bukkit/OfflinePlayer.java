// Stand-in of the Bukkit API for SKQuests.
package org.bukkit;

import java.util.UUID;

/** A player who may or may not be online. */
public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();
}
