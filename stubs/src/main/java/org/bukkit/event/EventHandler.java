// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a listener method taking one event; handlers run by priority, lowest first. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
    EventPriority priority() default EventPriority.NORMAL;

    /** Whether the handler is skipped for a cancelled event. */
    boolean ignoreCancelled() default false;
}
