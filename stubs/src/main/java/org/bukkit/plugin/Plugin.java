// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

/** A plugin; see {@link org.bukkit.plugin.java.JavaPlugin}. */
public interface Plugin {
    File getDataFolder();

    PluginDescriptionFile getDescription();

    void saveResource(String resourcePath, boolean replace);

    /** A file of the plugin's own jar, or null. */
    InputStream getResource(String filename);

    Server getServer();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    void onDisable();

    Logger getLogger();

    String getName();
}
