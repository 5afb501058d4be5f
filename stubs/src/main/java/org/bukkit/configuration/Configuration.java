// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.configuration;

/** A root section that can have defaults. */
public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
