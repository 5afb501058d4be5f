// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.configuration;

/** A configuration held in memory. */
public class MemoryConfiguration extends MemorySection implements Configuration {
    private Configuration defaults;

    public MemoryConfiguration() {
    }

    @Override
    public void setDefaults(Configuration defaults) { this.defaults = defaults; }

    @Override
    public Configuration getDefaults() { return defaults; }
}
