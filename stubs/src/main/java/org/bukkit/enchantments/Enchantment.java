// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** An enchantment. */
public final class Enchantment implements Keyed {
    /**
     * Only UNBREAKING exists here; Bukkit defines every vanilla enchantment.
     */
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");

    private final NamespacedKey key;

    private Enchantment(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return key.toString(); }
}
