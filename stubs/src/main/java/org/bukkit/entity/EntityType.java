// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Kinds of entity; the ones marked {@code false} are not alive. New names go in anywhere. */
public enum EntityType implements Keyed {
    // monsters
    ZOMBIE, ZOMBIE_VILLAGER, HUSK, DROWNED, SKELETON, STRAY, BOGGED, WITHER_SKELETON, CREEPER, SPIDER,
    CAVE_SPIDER, ENDERMAN, SILVERFISH, WITCH, SLIME, MAGMA_CUBE, PHANTOM, BLAZE, GHAST, PIGLIN, PIGLIN_BRUTE,
    ZOMBIFIED_PIGLIN, HOGLIN, GUARDIAN, SHULKER, PILLAGER, VINDICATOR, EVOKER, RAVAGER, WARDEN, WITHER,
    ENDER_DRAGON,
    // animals and others alive
    COW, MOOSHROOM, PIG, SHEEP, CHICKEN, RABBIT, HORSE, WOLF, CAT, FOX, BEE, GOAT, SQUID, COD, SALMON,
    TROPICAL_FISH, PUFFERFISH, BAT, VILLAGER, WANDERING_TRADER, IRON_GOLEM, SNOW_GOLEM, ARMOR_STAND, PLAYER,
    // not alive
    ITEM(false), ARROW(false), FALLING_BLOCK(false), EXPERIENCE_ORB(false), TNT(false), FISHING_BOBBER(false);

    private final boolean alive;

    EntityType() {
        this(true);
    }

    EntityType(boolean alive) {
        this.alive = alive;
    }

    public boolean isAlive() { return alive; }

    @Override
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
