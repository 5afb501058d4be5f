// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.plugin;

/** A registered provider of a service. */
public class RegisteredServiceProvider<T> {
    private final T provider;
    private final Plugin plugin;

    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.provider = provider;
        this.plugin = plugin;
    }

    public T getProvider() { return provider; }

    public Plugin getPlugin() { return plugin; }
}
