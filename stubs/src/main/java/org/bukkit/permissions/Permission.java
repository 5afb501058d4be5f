// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.permissions;

/** A permission declared in plugin.yml, with its default. */
public class Permission {
    private final String name;
    private final PermissionDefault defaultValue;

    public Permission(String name, PermissionDefault defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() { return name; }

    public PermissionDefault getDefault() { return defaultValue; }
}
