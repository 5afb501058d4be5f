package net.beltaza.quests.lib.platform;

import org.bukkit.plugin.Plugin;

/** Meldet ein fertig gestartetes Modul. */
public final class Startup {

    private Startup() {
    }

    /** Logs one line with the plugin's name and version. */
    public static void melde(Plugin plugin) {
        plugin.getLogger().info(plugin.getName() + " " + plugin.getDescription().getVersion() + " enabled.");
    }
}
