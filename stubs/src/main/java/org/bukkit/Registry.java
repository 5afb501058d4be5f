// Stand-in of the Bukkit API for SKQuests.
package org.bukkit;

import org.bukkit.entity.EntityType;

/** Keyed things by their key. */
public interface Registry<T extends Keyed> {
    Registry<EntityType> ENTITY_TYPE = key -> {
        for (EntityType type : EntityType.values()) {
            if (type.getKey().equals(key)) return type;
        }
        return null;
    };

    T get(NamespacedKey key);
}
