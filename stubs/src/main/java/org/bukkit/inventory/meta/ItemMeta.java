// Stand-in of the Bukkit API for SKQuests.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

/** An item's name, lore, enchantments, flags and persistent data; ItemStack hands out copies. */
public class ItemMeta implements PersistentDataHolder, Cloneable {
    /**
     * Bukkit's ItemMeta is an interface obtained through the item factory; this stub is a concrete
     * class made with new.
     */
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { displayName = name; }

    public boolean hasLore() {
        return lore != null;
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    /** Null or an empty list removes the lore. */
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    /**
     * The ignoreLevelRestriction argument is ignored here, so any level is stored; when it is
     * false, Bukkit refuses a level outside the enchantment's range and returns false.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    public boolean hasEnchants() { return !enchants.isEmpty(); }

    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            copy.data = new PersistentDataContainer(data);
            copy.lore = getLore();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
                && m.enchants.equals(enchants) && m.flags.equals(flags) && m.data.equals(data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, enchants, flags); }
}
