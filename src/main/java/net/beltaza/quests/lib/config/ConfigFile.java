package net.beltaza.quests.lib.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Eine YAML-Datei im Datenordner des Plugins mit ihrem Beispiel im Jar. Fehlt die Datei, wird
 * sie aus dem Beispiel angelegt; neue Schlüssel des Beispiels können nachgetragen werden.
 */
public final class ConfigFile {

    private final Plugin plugin;
    private final String name;
    /** The sample's path in the jar, or null when the jar has none. */
    private final String sample;
    private YamlConfiguration yaml = new YamlConfiguration();

    /**
     * A file with a sample per language: {@code content/<language>/<name>}, falling back to
     * {@code content/EN/<name>}.
     */
    public ConfigFile(Plugin plugin, String name) {
        this(plugin, name, sampleOf(plugin, name));
    }

    private ConfigFile(Plugin plugin, String name, String sample) {
        this.plugin = plugin;
        this.name = name;
        this.sample = sample;
    }

    /** A file shared by every language; its sample, if the jar has one, sits at the jar's root. */
    public static ConfigFile shared(Plugin plugin, String name) {
        return new ConfigFile(plugin, name, exists(plugin, name) ? name : null);
    }

    private static String sampleOf(Plugin plugin, String name) {
        String own = "content/" + language(plugin) + "/" + name;
        if (exists(plugin, own)) return own;
        String fallback = "content/EN/" + name;
        return exists(plugin, fallback) ? fallback : null;
    }

    private static boolean exists(Plugin plugin, String resource) {
        try (InputStream in = plugin.getResource(resource)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Legt die Datei aus dem Beispiel an, wenn sie fehlt, und liest sie.
     *
     * @param addMissing whether keys the sample has and the file lacks are added (and the file
     *                   saved, only when something was added)
     * @param ownSections top-level sections that belong to the user: nothing is added below them
     * @return this
     */
    public ConfigFile load(boolean addMissing, String... ownSections) {
        File file = new File(plugin.getDataFolder(), name);
        if (!file.isFile() && sample != null) {
            try (InputStream in = plugin.getResource(sample)) {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath());
                plugin.getLogger().info("Created " + name + " from " + sample + ".");
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create " + name + ": " + e);
            }
        }
        YamlConfiguration read = YamlConfiguration.loadConfiguration(file);
        if (addMissing && sample != null && file.isFile() && addMissing(read, ownSections)) {
            try {
                read.save(file);
            } catch (IOException e) {
                plugin.getLogger().warning("Could not save the new keys of " + name + ": " + e);
            }
        }
        this.yaml = read;
        return this;
    }

    /** Trägt fehlende Schlüssel des Beispiels nach. */
    private boolean addMissing(YamlConfiguration into, String... ownSections) {
        YamlConfiguration defaults;
        try (InputStream in = plugin.getResource(sample)) {
            defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return false;
        }
        boolean added = false;
        for (String key : defaults.getKeys(true)) {
            if (defaults.isConfigurationSection(key) || into.contains(key) || below(key, ownSections)) {
                continue;
            }
            // A key whose parent the user turned into a plain value is left alone.
            int dot = key.lastIndexOf('.');
            if (dot > 0 && into.contains(key.substring(0, dot))
                    && !into.isConfigurationSection(key.substring(0, dot))) {
                continue;
            }
            into.set(key, defaults.get(key));
            added = true;
        }
        if (added) plugin.getLogger().info("Added new settings to " + name + ".");
        return added;
    }

    private static boolean below(String key, String... sections) {
        for (String section : sections) {
            if (key.startsWith(section + ".")) return true;
        }
        return false;
    }

    /** Der gelesene Inhalt; leer vor {@link #load}. */
    public YamlConfiguration yaml() {
        return yaml;
    }

    /** The file's path inside the data folder, such as {@code settings.yml}. */
    public String realPath() {
        return name;
    }

    /**
     * Der Sprachordner aus der config.yml des Plugins ({@code language: EN}), Standard EN. Eine
     * fehlende config.yml wird vorher aus dem Jar angelegt.
     */
    public static String language(Plugin plugin) {
        File file = new File(plugin.getDataFolder(), "config.yml");
        if (!file.isFile() && exists(plugin, "config.yml")) {
            plugin.saveResource("config.yml", false);
        }
        String language = YamlConfiguration.loadConfiguration(file).getString("language", "EN");
        return language == null || language.isBlank() ? "EN" : language.trim().toUpperCase(Locale.ROOT);
    }
}
