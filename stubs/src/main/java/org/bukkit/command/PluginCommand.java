// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command of a plugin, from its plugin.yml, run by the executor the plugin sets. */
public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        owningPlugin = owner;
    }

    public Plugin getPlugin() { return owningPlugin; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Checks the permission, runs the executor and sends the usage when it answers false. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owningPlugin.isEnabled() || !testPermission(sender)) return true;
        boolean done = executor != null && executor.onCommand(sender, this, label, args);
        if (!done && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return done;
    }

    /** The tab completer's answer, else the executor's if it completes too. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter by = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> out = by == null ? null : by.onTabComplete(sender, this, alias, args);
        return out == null ? super.tabComplete(sender, alias, args) : out;
    }
}
