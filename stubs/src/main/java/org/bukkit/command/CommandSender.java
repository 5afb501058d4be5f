// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.command;

/** Who runs a command: a player or the console. */
public interface CommandSender {
    void sendMessage(String message);

    String getName();

    /** Set, or else the permission's default from plugin.yml. */
    boolean hasPermission(String name);

    boolean isOp();
}
