// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.inventory;

/** A recipe, known by what it makes. */
public interface Recipe {
    ItemStack getResult();
}
