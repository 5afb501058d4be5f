// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** A player's own inventory. */
public interface PlayerInventory extends Inventory {
    @Override
    HumanEntity getHolder();
}
