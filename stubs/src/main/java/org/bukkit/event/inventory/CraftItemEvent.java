// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

/** A click on a crafting result; the craft statistic moves after the event. */
public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, InventoryView what, int rawSlot) {
        super(what, rawSlot);
        this.recipe = recipe;
    }

    public Recipe getRecipe() { return recipe; }
}
