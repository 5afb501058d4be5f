// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.command;

import java.util.List;

/** A command with its permission and usage. */
public abstract class Command {
    private final String name;
    private String permission;
    private String usage = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /** Needed to run it; null for none, several separated by ';'. */
    public void setPermission(String permission) { this.permission = permission; }

    public String getUsage() { return usage; }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }

    /** Runs the command as typed under {@code label}; whether it went through. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return List.of(); }

    /** Whether the sender may run it, telling him when not. */
    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) return true;
        target.sendMessage("\u00a7cYou do not have permission to use this command.");
        return false;
    }

    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) return true;
        for (String one : permission.split(";")) {
            if (target.hasPermission(one)) return true;
        }
        return false;
    }
}
