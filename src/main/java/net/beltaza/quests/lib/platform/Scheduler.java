package net.beltaza.quests.lib.platform;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Plant Aufgaben auf Bukkit wie auf Folia. On Bukkit everything runs on the server's main thread;
 * on Folia on the global region or on the entity's own thread, reached by reflection because
 * the Folia classes are not on the compile path.
 */
public final class Scheduler {

    /** Eine geplante, wiederkehrende Aufgabe. */
    public interface Task {
        /** Stops the task; a run already going finishes. */
        void cancel();
    }

    private static final boolean FOLIA = detect();

    private Scheduler() {
    }

    private static boolean detect() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Whether the server is Folia. */
    public static boolean folia() {
        return FOLIA;
    }

    /** Runs {@code task} after {@code delay} ticks and then every {@code period} ticks. */
    public static Task timer(Plugin plugin, Runnable task, long delay, long period) {
        if (FOLIA) {
            Object handle = Folia.call(Folia.global(), Folia.AT_RATE, plugin, Folia.consumer(task),
                    Math.max(1, delay), Math.max(1, period));
            return () -> Folia.call(handle, Folia.CANCEL);
        }
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period)::cancel;
    }

    /** Runs {@code task} once after {@code ticks} ticks, globally. */
    public static void later(Plugin plugin, Runnable task, long ticks) {
        if (FOLIA) {
            Folia.call(Folia.global(), Folia.DELAYED, plugin, Folia.consumer(task), Math.max(1, ticks));
        } else {
            Bukkit.getScheduler().runTaskLater(plugin, task, ticks);
        }
    }

    /** Runs {@code task} on the next tick, on the main thread or the global region. */
    public static void global(Plugin plugin, Runnable task) {
        if (FOLIA) {
            Folia.call(Folia.global(), Folia.EXECUTE, plugin, task);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    /**
     * Runs {@code task} on the next tick on the entity's thread.
     *
     * @throws IllegalStateException on Folia when the entity is gone and its scheduler refuses
     */
    public static void atEntity(Plugin plugin, Entity entity, Runnable task) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTask(plugin, task);
            return;
        }
        Object scheduler = Folia.call(entity, Folia.ENTITY);
        if (Folia.call(scheduler, Folia.ENTITY_RUN, plugin, Folia.consumer(task), null) == null) {
            throw new IllegalStateException("the entity " + entity.getUniqueId() + " is gone");
        }
    }

    /** Die Folia-Methoden, erst beim ersten Gebrauch gesucht. */
    private static final class Folia {
        static final Method GLOBAL;
        static final Method AT_RATE;
        static final Method DELAYED;
        static final Method EXECUTE;
        static final Method CANCEL;
        static final Method ENTITY;
        static final Method ENTITY_RUN;

        static {
            try {
                GLOBAL = Bukkit.class.getMethod("getGlobalRegionScheduler");
                Class<?> global = GLOBAL.getReturnType();
                AT_RATE = global.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class);
                DELAYED = global.getMethod("runDelayed", Plugin.class, Consumer.class, long.class);
                EXECUTE = global.getMethod("execute", Plugin.class, Runnable.class);
                CANCEL = AT_RATE.getReturnType().getMethod("cancel");
                ENTITY = Entity.class.getMethod("getScheduler");
                ENTITY_RUN = ENTITY.getReturnType().getMethod("run", Plugin.class, Consumer.class, Runnable.class);
            } catch (NoSuchMethodException e) {
                throw new ExceptionInInitializerError(e);
            }
        }

        static Object global() {
            return call(null, GLOBAL);
        }

        static Consumer<Object> consumer(Runnable task) {
            return scheduled -> task.run();
        }

        static Object call(Object target, Method method, Object... args) {
            try {
                return method.invoke(target, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Folia scheduler: " + method.getName() + " failed", e);
            }
        }
    }
}
