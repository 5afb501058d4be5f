package net.beltaza.quests.lib.gui;

import net.beltaza.quests.lib.platform.Scheduler;
import net.beltaza.quests.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Ein Truhenmenü für genau einen Betrachter. Subclasses give title, rows and the drawing; the
 * {@link MenuListener} of this plugin routes clicks to {@link #onClick} and keeps the items in.
 * The menu belongs to the plugin whose MenuListener was created before it.
 */
public abstract class Menu implements InventoryHolder {

    /** Der Spieler, der das Menü sieht. */
    protected final Player viewer;
    private final Plugin plugin;
    private Inventory inventory;

    /** A menu for the viewer; nothing is shown before {@link #open()}. */
    protected Menu(Player viewer) {
        this.viewer = viewer;
        this.plugin = MenuListener.owner;
    }

    /** Der Titel, roh mit {@code &}-Farbcodes. */
    protected abstract String title();

    /** Number of rows, 1 to 6. */
    protected abstract int rows();

    /** Füllt {@link #getInventory()}. */
    protected abstract void draw();

    /** A click while this menu is open, in either inventory; it is already cancelled. */
    protected abstract void onClick(InventoryClickEvent event);

    /** Builds the inventory, draws it and opens it for the viewer, on the viewer's thread. */
    public void open() {
        int rows = Math.max(1, Math.min(6, rows()));
        inventory = Bukkit.createInventory(this, rows * 9, Text.chat(title()));
        draw();
        viewer.openInventory(inventory);
    }

    /** Zeichnet den Inhalt neu. */
    public void refresh() {
        if (inventory == null) {
            open();
            return;
        }
        inventory.clear();
        draw();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Whether the click hit the menu itself, not the viewer's own inventory below it. */
    protected boolean clickedTopInventory(InventoryClickEvent event) {
        int raw = event.getRawSlot();
        return raw >= 0 && raw < event.getView().getTopInventory().getSize();
    }

    /** Führt die Aufgabe einen Tick später auf dem Thread des Betrachters aus; ist er weg, nicht. */
    protected void spaeter(Runnable task) {
        try {
            Scheduler.atEntity(plugin, viewer, task);
        } catch (RuntimeException gone) {
            // the viewer left in the meantime
        }
    }

    /** Whether this menu belongs to the plugin. */
    public boolean isOwnedBy(Plugin plugin) {
        return this.plugin != null && this.plugin == plugin;
    }

    /** Markiert den Stack als Anzeige-Item eines Menüs, das der MenuListener nie herauslässt. */
    public static ItemStack displayOnly(ItemStack stack) {
        NamespacedKey key = MenuListener.displayKey;
        ItemMeta meta = stack == null || key == null ? null : stack.getItemMeta();
        if (meta == null) return stack;
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
        stack.setItemMeta(meta);
        return stack;
    }

    /** Whether the stack carries the display-only flag. */
    static boolean isDisplayOnly(ItemStack stack) {
        NamespacedKey key = MenuListener.displayKey;
        if (key == null || stack == null || !stack.hasItemMeta()) return false;
        return stack.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.BYTE) != null;
    }
}
