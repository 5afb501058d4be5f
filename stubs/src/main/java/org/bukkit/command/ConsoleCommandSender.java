// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.command;

/** The server console. */
public interface ConsoleCommandSender extends CommandSender {
}
