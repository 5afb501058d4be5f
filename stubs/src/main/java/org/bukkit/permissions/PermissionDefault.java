// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.permissions;

import java.util.Locale;

/** Who holds a permission nobody set. */
public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    /** Whether a player who is or is not op holds it. */
    public boolean getValue(boolean op) {
        return this == TRUE || this == OP && op || this == NOT_OP && !op;
    }

    /** true, false, op or not op as written in plugin.yml; null when none. */
    public static PermissionDefault getByName(String name) {
        return switch (name.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true" -> TRUE;
            case "false" -> FALSE;
            case "op", "isop", "operator" -> OP;
            case "notop", "!op" -> NOT_OP;
            default -> null;
        };
    }
}
