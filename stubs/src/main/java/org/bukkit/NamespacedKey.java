// Stand-in of the Bukkit API for SKQuests.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/** A {@code namespace:key} pair. */
public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    /** A key in the plugin's namespace, its lower-cased name. */
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** Parses {@code key} or {@code namespace:key} (minecraft by default); null when invalid. */
    public static NamespacedKey fromString(String text) {
        String[] parts = text.split(":", 3);
        // An empty text gives null in this stub, while Bukkit's fromString throws
        // IllegalArgumentException.
        if (parts.length > 2 || text.isEmpty()) return null;
        String namespace = parts.length == 2 && !parts[0].isEmpty() ? parts[0] : MINECRAFT;
        try {
            return new NamespacedKey(namespace, parts[parts.length - 1]);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNamespace() { return namespace; }

    public String getKey() { return key; }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
