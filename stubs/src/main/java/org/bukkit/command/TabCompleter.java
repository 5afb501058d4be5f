// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.command;

import java.util.List;

/** Completes a command's last argument. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
