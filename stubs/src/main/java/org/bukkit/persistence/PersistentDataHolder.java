// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.persistence;

/** Something that carries a {@link PersistentDataContainer}. */
public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
