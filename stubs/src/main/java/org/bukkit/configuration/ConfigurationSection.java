// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values by dotted path, nested in sections. The typed getters answer the default for a value of
 * another type.
 */
public interface ConfigurationSection {
    /** The keys in order; deep adds every nested path, each section before its children. */
    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    /** Whether a value is set. */
    boolean contains(String path);

    /** The full path from the root, empty for the root. */
    String getCurrentPath();

    String getName();

    Object get(String path);

    Object get(String path, Object def);

    /** Null removes; sections on the way are created. */
    void set(String path, Object value);

    /** A new empty section, replacing what was there. */
    ConfigurationSection createSection(String path);

    /** A new section holding the map, nested maps as sections. */
    ConfigurationSection createSection(String path, Map<?, ?> map);

    String getString(String path);

    String getString(String path, String def);

    boolean isString(String path);

    int getInt(String path, int def);

    long getLong(String path, long def);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    boolean isList(String path);

    /** The strings, numbers and booleans of a list as text; empty when there is none. */
    List<String> getStringList(String path);

    /** The maps of a list; empty when there is none. */
    List<Map<?, ?>> getMapList(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);
}
