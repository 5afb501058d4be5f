// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.configuration;

/** A configuration held in memory. */
public class MemoryConfiguration extends MemorySection {
    public MemoryConfiguration() {
    }
}
