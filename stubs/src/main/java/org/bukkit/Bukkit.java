// Stand-in of the Bukkit API for SKQuests.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the running {@link Server}; every call is handed to it. */
public final class Bukkit {
    private static volatile Server server;

    private Bukkit() {
    }

    /** Sets the running server; a new server may replace the last one. */
    public static void setServer(Server server) {
        // This stub replaces any earlier server, while Bukkit's own setServer throws once a server
        // is set.
        Bukkit.server = server;
    }

    public static Server getServer() { return server; }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static ServicesManager getServicesManager() { return server.getServicesManager(); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }

    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }

    public static <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> type) {
        return server.getTag(registry, tag, type);
    }
}
