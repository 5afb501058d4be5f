package net.beltaza.quests.lib.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.quests.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Baut Items aus Item-Abschnitten der Config (material, amount, name, lore). */
public final class Items {

    private Items() {
    }

    /**
     * Ein ItemStack aus dem Abschnitt, Platzhalter aus {@code values} eingesetzt, Farben
     * angewandt.
     *
     * @return the stack, or null after a warning when the material is missing, unknown or no item
     */
    public static ItemStack read(ConfigurationSection section, Logger log, Map<String, String> values) {
        if (section == null) return null;
        String id = section.getString("material", "");
        Material material = id == null || id.isBlank() ? null : Material.matchMaterial(id.trim());
        if (material == null || material.isAir() || !material.isItem()) {
            log.warning(section.getCurrentPath() + ": material '" + id + "' is not an item.");
            return null;
        }
        ItemStack stack = new ItemStack(material, Math.max(1, section.getInt("amount", 1)));
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return stack;
        String name = section.getString("name");
        if (name != null) meta.setDisplayName(Text.item(Text.apply(name, values)));
        List<String> lore = new ArrayList<>();
        for (String line : section.getStringList("lore")) lore.add(Text.apply(line, values));
        if (!lore.isEmpty()) meta.setLore(Text.lore(lore));
        stack.setItemMeta(meta);
        return stack;
    }
}
