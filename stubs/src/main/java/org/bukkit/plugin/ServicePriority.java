// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.plugin;

/** How much a provider is preferred, least first. */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
