// Stand-in of the Bukkit API for SKQuests.
package org.bukkit;

/** Something with a namespaced key. */
public interface Keyed {
    NamespacedKey getKey();
}
