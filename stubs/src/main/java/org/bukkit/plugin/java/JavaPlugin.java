// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * A plugin's main class. The server creates it with the no-argument constructor in the jar's own
 * class loader, then calls {@link #init}, and enables and disables it by {@link #setEnabled}.
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;
    private ClassLoader loader;
    private Logger logger;
    private volatile boolean enabled;

    public JavaPlugin() {
    }

    /** Stand-in only: hands the plugin what the server gives it; the logger is named after it. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file,
                           ClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.loader = loader;
        this.logger = Logger.getLogger(description.getName());
    }

    @Override
    public final Server getServer() { return server; }

    @Override
    public final PluginDescriptionFile getDescription() { return description; }

    @Override
    public final String getName() { return description.getName(); }

    @Override
    public final File getDataFolder() { return dataFolder; }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public final boolean isEnabled() { return enabled; }

    /** Called by the server: marks the plugin and runs onEnable or onDisable on a change. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    /** Only the plugin's own jar or folder is asked, not the parent loaders. */
    @Override
    public InputStream getResource(String filename) {
        try {
            URL url = loader instanceof URLClassLoader own ? own.findResource(filename) : loader.getResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a file of the jar into the data folder; an existing one only with replace. */
    @Override
    public void saveResource(String resourcePath, boolean replace) {
        String path = resourcePath.replace('\\', '/');
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The resource '" + path + "' is not in " + file);
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out + " because it already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    /** The command of this plugin's plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand((getName() + ":" + name).toLowerCase(Locale.ROOT));
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
