// Stand-in of the Bukkit API for SKQuests.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The running server */
public interface Server {
    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    Collection<? extends Player> getOnlinePlayers();

    /** The online player of exactly this name (case ignored), or null. */
    Player getPlayerExact(String name);

    /** A command by name, alias or {@code plugin:name}; null when unknown. */
    PluginCommand getPluginCommand(String name);

    ConsoleCommandSender getConsoleSender();

    /** Runs a command line without its slash; false for an unknown command. */
    boolean dispatchCommand(CommandSender sender, String commandLine);

    /** Whether the calling thread is the server's main thread. */
    boolean isPrimaryThread();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    /** The tag, or null when unknown; {@link StandInTag#find} knows the vanilla ones. */
    <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> type);
}
