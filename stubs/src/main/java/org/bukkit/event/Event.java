// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.event;

/** Something that happened; the server's plugin manager hands it to the listeners. */
public abstract class Event {
}
