// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event.entity;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** An entity changes a block, such as a falling block leaving or landing; the block is still the old one. */
public class EntityChangeBlockEvent extends EntityEvent implements Cancellable {
    private final Block block;
    private final BlockData to;
    private boolean cancelled;

    public EntityChangeBlockEvent(Entity entity, Block block, BlockData to) {
        super(entity);
        this.block = block;
        this.to = to;
    }

    public Block getBlock() { return block; }

    /** The material the block becomes. */
    public Material getTo() { return to.getMaterial(); }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
