// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.inventory;

import java.util.HashMap;

/** Slots of items */
public interface Inventory {
    int getSize();

    /** The item in the slot, or null when empty. */
    ItemStack getItem(int index);

    /** Null empties the slot. */
    void setItem(int index, ItemStack item);

    /** Adds to similar stacks first, then to empty slots; what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    void clear();

    /** The owner given to createInventory, or the player of a player inventory. */
    InventoryHolder getHolder();
}
