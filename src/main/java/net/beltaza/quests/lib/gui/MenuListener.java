package net.beltaza.quests.lib.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.quests.lib.sound.Sounds;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.plugin.Plugin;

/**
 * Leitet Klicks in den Menüs eines Plugins an {@link Menu#onClick} und lässt keine Items heraus.
 * One per plugin; the lib is shaded into each plugin, so this copy serves the plugin given last.
 */
public final class MenuListener implements Listener {

    /** The plugin of this lib copy, read by every new {@link Menu}. */
    static volatile Plugin owner;
    /** Key of the display-only flag on menu items. */
    static volatile NamespacedKey displayKey;
    private static final Map<Plugin, Sounds> SOUNDS = new ConcurrentHashMap<>();

    private final Plugin plugin;

    /** Der Listener des Plugins; danach erst Menüs anlegen. */
    public MenuListener(Plugin plugin) {
        this.plugin = plugin;
        owner = plugin;
        displayKey = new NamespacedKey(plugin, "menu-item");
    }

    /** Gives the plugin's menus their click sound, the key {@code menu-click}. */
    public static void useSounds(Plugin plugin, Sounds sounds) {
        SOUNDS.put(plugin, sounds);
    }

    private Menu menuOf(Object holder) {
        return holder instanceof Menu menu && menu.isOwnedBy(plugin) ? menu : null;
    }

    /** Cancels every take in the menu and shift-clicks from below, then hands the click on. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onClick(InventoryClickEvent event) {
        Menu menu = menuOf(event.getView().getTopInventory().getHolder());
        if (menu == null) {
            // A display item that got out anyhow is never moved.
            if (Menu.isDisplayOnly(event.getCurrentItem()) || Menu.isDisplayOnly(event.getCursor())) {
                event.setCancelled(true);
            }
            return;
        }
        boolean top = menu.clickedTopInventory(event);
        if (top || event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK) {
            event.setCancelled(true);
        }
        Sounds sounds = SOUNDS.get(plugin);
        if (top && sounds != null && event.getWhoClicked() instanceof Player player) {
            sounds.play(player, "menu-click");
        }
        menu.onClick(event);
    }

    /** Ziehen ins Menü ist nie erlaubt. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onDrag(InventoryDragEvent event) {
        if (menuOf(event.getView().getTopInventory().getHolder()) == null) return;
        int size = event.getView().getTopInventory().getSize();
        for (int raw : event.getRawSlots()) {
            if (raw < size) {
                event.setCancelled(true);
                return;
            }
        }
    }
}
