// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

/** A player dies; also an {@link EntityDeathEvent}. */
public class PlayerDeathEvent extends EntityDeathEvent {
    public PlayerDeathEvent(Player player) {
        super(player);
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }
}
