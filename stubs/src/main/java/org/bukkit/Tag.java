// Stand-in of the Bukkit API for SKQuests.
package org.bukkit;

import java.util.Set;

/** A named set of materials or entity types. */
public interface Tag<T extends Keyed> extends Keyed {
    /** The block tag minecraft:crops. */
    Tag<Material> CROPS = StandInTag.find("blocks", NamespacedKey.minecraft("crops"), Material.class);


    Set<T> getValues();
}
