// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;

/** Values by key; arrays are copied in and out, so a container is only changed through set. */
public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public PersistentDataContainer() {
    }

    /** Stand-in only: a deep copy. */
    public PersistentDataContainer(PersistentDataContainer other) {
        other.values.forEach((key, value) -> values.put(key, copy(value)));
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, copy(type.getComplexType().cast(Objects.requireNonNull(value))));
    }

    /** Whether a value of this type is stored under the key. */
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    /** The value, or null; a value of another type is refused. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value != null && !type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException(key + " holds no " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(copy(value));
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    private static Object copy(Object value) {
        return value instanceof long[] array ? array.clone() : value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PersistentDataContainer that) || !that.values.keySet().equals(values.keySet())) {
            return false;
        }
        return values.entrySet().stream().allMatch(e -> Objects.deepEquals(e.getValue(), that.values.get(e.getKey())));
    }

    @Override
    public int hashCode() { return values.keySet().hashCode(); }
}
