package net.beltaza.quests.lib.storage;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Baut den Speicher aus dem {@code storage}-Abschnitt der settings.yml. */
public final class StorageFactory {

    private StorageFactory() {
    }

    /**
     * A file store in the data folder: the YAML file named by {@code file} (default
     * players.yml), read once here.
     *
     * @throws IllegalStateException when the file exists but cannot be read - it is not overwritten
     */
    public static Storage baue(Plugin plugin, ConfigurationSection section) {
        String name = section == null ? "players.yml" : section.getString("file", "players.yml");
        if (name == null || name.isBlank()) name = "players.yml";
        return new FileStorage(new File(plugin.getDataFolder(), name.trim()).toPath());
    }

    /**
     * Alles im Speicher, auf die Platte nur bei flush. Field names hold dots (d.period), so the
     * file is read and written with SnakeYAML directly, not through Bukkit's dotted paths.
     */
    private static final class FileStorage implements Storage {
        private final Path file;
        private final Map<String, Map<String, Map<String, String>>> data = new HashMap<>();
        private boolean dirty;

        FileStorage(Path file) {
            this.file = file;
            if (!Files.isRegularFile(file)) return;
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                Object root = new Yaml().load(in);
                if (root instanceof Map<?, ?> spaces) {
                    spaces.forEach((ns, records) -> {
                        if (!(records instanceof Map<?, ?> rows)) return;
                        Map<String, Map<String, String>> space = data.computeIfAbsent(String.valueOf(ns), k -> new HashMap<>());
                        rows.forEach((key, fields) -> {
                            if (!(fields instanceof Map<?, ?> map)) return;
                            Map<String, String> record = new LinkedHashMap<>();
                            map.forEach((f, v) -> {
                                if (v != null) record.put(String.valueOf(f), String.valueOf(v));
                            });
                            space.put(String.valueOf(key), record);
                        });
                    });
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Cannot read " + file + " - fix or move it: " + e, e);
            }
        }

        @Override
        public synchronized Map<String, String> read(String namespace, String key) {
            Map<String, String> record = data.getOrDefault(namespace, Map.of()).get(key);
            return record == null ? new LinkedHashMap<>() : new LinkedHashMap<>(record);
        }

        @Override
        public synchronized Map<String, Map<String, String>> readAll(String namespace) {
            Map<String, Map<String, String>> all = new LinkedHashMap<>();
            data.getOrDefault(namespace, Map.of()).forEach((key, record) -> all.put(key, new LinkedHashMap<>(record)));
            return all;
        }

        @Override
        public synchronized void write(String namespace, String key, Map<String, String> fields) {
            data.computeIfAbsent(namespace, k -> new HashMap<>()).put(key, new LinkedHashMap<>(fields));
            dirty = true;
        }

        /** Erst in eine Nachbardatei, dann verschoben: ein Absturz lässt die alte Datei ganz. */
        @Override
        public synchronized void flush() {
            if (!dirty) return;
            DumperOptions options = new DumperOptions();
            options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try {
                Files.createDirectories(file.toAbsolutePath().getParent());
                try (Writer out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                    new Yaml(options).dump(data, out);
                }
                try {
                    Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException e) {
                    Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot write " + file, e);
            }
            dirty = false;
        }

        /** Nothing is held open between flushes; what is not flushed is not written. */
        @Override
        public void close() {
        }
    }
}
