// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** An item lying in the world. */
public interface Item extends Entity {
    ItemStack getItemStack();
}
