// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** An open inventory over the player's own; raw slots count the top first. */
public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();
}
