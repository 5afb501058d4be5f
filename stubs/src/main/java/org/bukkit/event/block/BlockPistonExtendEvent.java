// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/** A piston pushes blocks one step towards its direction; the blocks are where they stand before the move. */
public class BlockPistonExtendEvent extends BlockPistonEvent {
    private final List<Block> blocks;

    public BlockPistonExtendEvent(Block block, List<Block> blocks, BlockFace direction) {
        super(block, direction);
        this.blocks = blocks;
    }

    public List<Block> getBlocks() { return blocks; }
}
