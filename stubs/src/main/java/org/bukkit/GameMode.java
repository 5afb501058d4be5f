// Stand-in of the Bukkit API for SKQuests.
package org.bukkit;

/** A player's game mode. */
public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
