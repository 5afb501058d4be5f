// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.plugin;

/** Services that plugins provide, such as an economy */
public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The provider of the highest priority, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
