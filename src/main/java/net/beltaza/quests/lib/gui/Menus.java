package net.beltaza.quests.lib.gui;

import java.util.List;
import java.util.function.Predicate;

import net.beltaza.quests.lib.platform.Scheduler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;

/** Helfer für alle offenen Menüs. */
public final class Menus {

    private Menus() {
    }

    /**
     * Schließt bei jedem Spieler das offene Inventar, dessen Holder der Filter annimmt. On Folia
     * each close is sent to the player's thread; a player already gone is skipped.
     */
    public static void closeAll(Plugin plugin, Predicate<InventoryHolder> filter) {
        for (Player player : List.copyOf(Bukkit.getOnlinePlayers())) {
            if (!filter.test(player.getOpenInventory().getTopInventory().getHolder())) continue;
            if (!Scheduler.folia()) {
                player.closeInventory();
                continue;
            }
            try {
                Scheduler.atEntity(plugin, player, player::closeInventory);
            } catch (RuntimeException gone) {
                // left, or the plugin is already disabled
            }
        }
    }
}
