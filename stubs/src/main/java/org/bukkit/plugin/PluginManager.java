// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** Plugins and event dispatch */
public interface PluginManager {
    /** The plugin of this name, enabled or not, or null. */
    Plugin getPlugin(String name);

    void disablePlugin(Plugin plugin);

    void registerEvents(Listener listener, Plugin plugin);

    /**
     * Hands the event to every handler whose parameter type it is an instance of, by priority,
     * skipping those with ignoreCancelled for a cancelled event.
     */
    void callEvent(Event event);
}
