// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player leaves the server; still online while handled. */
public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
