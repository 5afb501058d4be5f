// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A block at a position */
public interface Block {
    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    int getX();

    int getY();

    int getZ();

    World getWorld();

    Chunk getChunk();

    /** The neighbour one step towards the face. */
    Block getRelative(BlockFace face);

    Location getLocation();
}
