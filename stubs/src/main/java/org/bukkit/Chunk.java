// Stand-in of the Bukkit API for SKQuests.
package org.bukkit;

import org.bukkit.persistence.PersistentDataHolder;

/** A chunk, holding persistent data */
public interface Chunk extends PersistentDataHolder {
}
