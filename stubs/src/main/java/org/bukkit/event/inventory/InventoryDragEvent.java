// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Items dragged over several raw slots. */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final Map<Integer, ItemStack> slots;

    public InventoryDragEvent(InventoryView what, Map<Integer, ItemStack> slots) {
        super(what);
        this.slots = slots;
    }

    public Set<Integer> getRawSlots() { return slots.keySet(); }
}
