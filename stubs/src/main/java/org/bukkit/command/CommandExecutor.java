// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.command;

/** Runs a command. */
public interface CommandExecutor {
    /** False has the usage from plugin.yml sent. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
