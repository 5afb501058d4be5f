// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.inventory;

/** Tooltip parts an item hides. */
public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_UNBREAKABLE, HIDE_DESTROYS, HIDE_PLACED_ON, HIDE_ADDITIONAL_TOOLTIP
}
