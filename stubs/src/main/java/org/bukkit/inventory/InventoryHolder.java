// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.inventory;

/** The owner of an inventory. */
public interface InventoryHolder {
    Inventory getInventory();
}
