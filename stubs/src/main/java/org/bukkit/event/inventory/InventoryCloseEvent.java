// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/** A view is closed. */
public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView transaction) {
        super(transaction);
    }
}
