// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.entity;

/** A falling block entity. */
public interface FallingBlock extends Entity {
}
