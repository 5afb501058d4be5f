// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.entity;

/** An entity that lives and can die. */
public interface LivingEntity extends Entity {
    /** The player who killed it, or null. */
    Player getKiller();
}
