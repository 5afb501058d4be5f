// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.configuration;

/** Text that is no valid configuration. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
