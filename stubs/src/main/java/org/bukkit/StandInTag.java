// Stand-in of the Bukkit API for SKQuests.
package org.bukkit;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.EntityType;

/**
 * Stand-in only: a tag as a key and its values, and the vanilla tags it knows, each a pattern over
 * the constant names. The server's {@link Server#getTag} answers with {@link #find}.
 */
public record StandInTag<T extends Keyed>(NamespacedKey key, Set<T> values) implements Tag<T> {
    private static final Map<String, String> KNOWN = new HashMap<>();

    static {
        String logs = "(STRIPPED_)?\\w+_(LOG|WOOD)|(STRIPPED_)?(CRIMSON|WARPED)_(STEM|HYPHAE)";
        KNOWN.put("blocks/crops", "WHEAT|CARROTS|POTATOES|BEETROOTS|MELON_STEM|PUMPKIN_STEM");
        for (String registry : new String[] {"blocks/", "items/"}) {
            KNOWN.put(registry + "logs", logs);
            KNOWN.put(registry + "leaves", "\\w+_LEAVES");
            for (String ore : new String[] {"coal", "iron", "copper", "gold", "redstone", "lapis", "diamond", "emerald"}) {
                KNOWN.put(registry + ore + "_ores", "(DEEPSLATE_|NETHER_)?" + ore.toUpperCase(Locale.ROOT) + "_ORE");
            }
        }
        KNOWN.put("items/fishes", "(COOKED_)?(COD|SALMON)|TROPICAL_FISH|PUFFERFISH");
        KNOWN.put("entity_types/skeletons", "(WITHER_)?SKELETON|STRAY|BOGGED");
    }

    /** A vanilla tag of the registry blocks, items or entity_types; null when unknown or empty. */
    public static <T extends Keyed> StandInTag<T> find(String registry, NamespacedKey key, Class<T> type) {
        boolean vanilla = key.getNamespace().equals(NamespacedKey.MINECRAFT);
        String pattern = vanilla ? KNOWN.get(registry + "/" + key.getKey()) : null;
        if (pattern == null || registry.equals("entity_types") != (type == EntityType.class) || !type.isEnum()) {
            return null;
        }
        Set<T> values = new LinkedHashSet<>();
        for (T value : type.getEnumConstants()) {
            if (value instanceof Material m && !(registry.equals("blocks") ? m.isBlock() : m.isItem())) continue;
            if (((Enum<?>) value).name().matches(pattern)) values.add(value);
        }
        return values.isEmpty() ? null : new StandInTag<>(key, Collections.unmodifiableSet(values));
    }

    @Override
    public NamespacedKey getKey() { return key; }

    @Override
    public Set<T> getValues() { return values; }
}
