// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;

/** An entity in a world */
public interface Entity extends PersistentDataHolder {
    EntityType getType();

    UUID getUniqueId();

    String getName();

    World getWorld();

    Location getLocation();
}
