// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A human: an inventory, an open view and a game mode. */
public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    /** Opens the inventory on top of the player's own; the view now open. */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The open view; the player's own inventory when nothing else is open, never null. */
    InventoryView getOpenInventory();

    GameMode getGameMode();
}
