// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.block.data;

import org.bukkit.Material;

/** A block's state */
public interface BlockData {
    Material getMaterial();
}
