package net.beltaza.quests.lib;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/** Basis jedes SK-Plugins: ein JavaPlugin mit zwei kleinen Helfern. */
public abstract class SKModule extends JavaPlugin {

    /** Schaltet dieses Plugin selbst ab, etwa nach einem gescheiterten Start. */
    public void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }

    /** Whether the command belongs to this plugin, not to another one that registered the name. */
    public boolean owns(PluginCommand command) {
        return command != null && command.getPlugin() == this;
    }
}
