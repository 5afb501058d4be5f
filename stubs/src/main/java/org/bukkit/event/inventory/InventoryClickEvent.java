// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of a view: the top inventory's slots first, then the bottom's; below 0 outside. */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        this(view, rawSlot, ClickType.LEFT);
    }

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public ClickType getClick() { return click; }

    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT;
    }

    /** The item held on the cursor; the stand-in has none, so always null. */
    public ItemStack getCursor() { return null; }

    public int getRawSlot() { return rawSlot; }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        int top = getView().getTopInventory().getSize();
        return rawSlot < top ? rawSlot : rawSlot - top;
    }

    /** The inventory clicked in, or null outside the window. */
    public Inventory getClickedInventory() {
        Inventory top = getView().getTopInventory();
        return rawSlot < 0 ? null : rawSlot < top.getSize() ? top : getView().getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }
}
