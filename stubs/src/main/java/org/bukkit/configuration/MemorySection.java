// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section held in memory: its values in insertion order, nested sections among them. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String path;
    private final String fullPath;

    protected MemorySection() {
        this(null, "");
    }

    protected MemorySection(MemorySection parent, String path) {
        this.parent = parent;
        this.path = path;
        fullPath = parent == null || parent.fullPath.isEmpty() ? path : parent.fullPath + "." + path;
    }

    @Override
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(getValues(deep).keySet()); }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) -> {
            out.put(key, value);
            if (deep && value instanceof MemorySection s) s.getValues(true).forEach((k, v) -> out.put(key + "." + k, v));
        });
        return out;
    }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    @Override
    public String getCurrentPath() { return fullPath; }

    @Override
    public String getName() { return path; }

    /**
     * A missing path gives null here; Bukkit's get(path) falls back to the root configuration's
     * defaults. This stub keeps no defaults, so no getter is ever filled in from them.
     */
    @Override
    public Object get(String path) { return get(path, null); }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        int dot = path.indexOf('.');
        Object value = map.get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) return value == null ? def : value;
        return value instanceof MemorySection s ? s.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0 && value == null) map.remove(path);
        else if (dot < 0) map.put(path, value);
        else if (value != null || getConfigurationSection(path.substring(0, dot)) != null) {
            section(path.substring(0, dot)).set(path.substring(dot + 1), value);
        }
    }

    /** The section at the key, created when missing. */
    private ConfigurationSection section(String key) {
        ConfigurationSection child = getConfigurationSection(key);
        return child == null ? createSection(key) : child;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) return section(path.substring(0, dot)).createSection(path.substring(dot + 1));
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        values.forEach((key, value) -> {
            if (value instanceof Map<?, ?> nested) section.createSection(String.valueOf(key), nested);
            else section.set(String.valueOf(key), value);
        });
        return section;
    }

    @Override
    public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    @Override
    public boolean isString(String path) { return get(path) instanceof String; }

    @Override
    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }

    @Override
    public long getLong(String path, long def) { return get(path, def) instanceof Number n ? n.longValue() : def; }

    @Override
    public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }

    @Override
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    private List<?> list(String path) { return get(path, null) instanceof List<?> l ? l : null; }

    @Override
    public boolean isList(String path) { return get(path) instanceof List; }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = list(path);
        for (Object value : list == null ? List.of() : list) {
            boolean scalar = value instanceof String || value instanceof Number || value instanceof Boolean;
            if (scalar || value instanceof Character) out.add(String.valueOf(value));
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> list = list(path);
        for (Object value : list == null ? List.of() : list) {
            if (value instanceof Map<?, ?> m) out.add(m);
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path, null) instanceof ConfigurationSection s ? s : null;
    }

    @Override
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
}
