// Stand-in server for running SKQuests: plugin manager (events by priority) and services manager.
package stubs.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/** Listeners found by {@link EventHandler}, called by priority; services by class. */
final class Events implements PluginManager, ServicesManager {
    private final StandInServer server;
    private final List<Slot> slots = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new ConcurrentHashMap<>();

    private record Slot(Plugin plugin, Object listener, Method method, EventPriority priority, boolean ignoreCancelled) {
    }

    Events(StandInServer server) {
        this.server = server;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler handler = m.getAnnotation(EventHandler.class);
            if (handler == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            slots.add(new Slot(plugin, listener, m, handler.priority(), handler.ignoreCancelled()));
        }
    }

    /** Every handler whose parameter takes the event, LOWEST to MONITOR, in registration order within one. */
    @Override
    public void callEvent(Event event) {
        List<Slot> called = slots.stream().filter(s -> s.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(Slot::priority)).toList();
        for (Slot s : called) {
            if (!s.plugin.isEnabled() || s.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                s.method.invoke(s.listener, event);
            } catch (InvocationTargetException e) {
                server.error("Could not pass event " + event.getClass().getSimpleName() + " to " + s.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                server.error("Could not call " + s.method, e);
            }
        }
    }

    /** Forgets a disabled plugin's listeners and services. */
    void unregister(Plugin plugin) {
        slots.removeIf(s -> s.plugin == plugin);
        services.values().removeIf(r -> r.getPlugin() == plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return server.plugin(name);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        server.disable(plugin);
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Keeps one provider per service, so a later registration replaces an earlier one whatever
        // its priority; Bukkit keeps them all and gives getRegistration the one of highest
        // priority.
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }
}
