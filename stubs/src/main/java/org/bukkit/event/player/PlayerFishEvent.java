// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** A step of fishing; with CAUGHT_FISH the caught entity is the item. */
public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    private final Entity caught;
    private final State state;
    private boolean cancelled;

    public PlayerFishEvent(Player player, Entity caught, State state) {
        super(player);
        this.caught = caught;
        this.state = state;
    }

    /** What was caught, or null. */
    public Entity getCaught() { return caught; }

    public State getState() { return state; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public enum State {
        FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT, REEL_IN, BITE
    }
}
