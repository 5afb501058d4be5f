// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

/** Block data facing a direction, such as pistons. */
public interface Directional extends BlockData {
    BlockFace getFacing();
}
