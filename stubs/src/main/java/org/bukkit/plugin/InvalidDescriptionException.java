// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.plugin;

/** A plugin.yml that cannot be read. */
public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) {
        super(message);
    }

    public InvalidDescriptionException(Throwable cause, String message) {
        super(message, cause);
    }
}
