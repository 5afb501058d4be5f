package net.beltaza.quests.lib.gui;

import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.quests.lib.item.Items;
import net.beltaza.quests.lib.text.Placeholders;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Ein benanntes Menü-Item aus der Menüdatei, gebaut mit den Werten des Augenblicks. */
public final class ItemSpec {

    private final ConfigurationSection section;
    private final Material material;
    private final Logger log;

    ItemSpec(ConfigurationSection section, Material material, Logger log) {
        this.section = section;
        this.material = material;
        this.log = log;
    }

    /**
     * A display-only stack with name and lore filled from {@code values} (placeholders nothing
     * filled are taken out) and coloured; an air item stays bare air.
     */
    public ItemStack build(Map<String, String> values) {
        if (material.isAir()) return new ItemStack(material);
        ItemStack stack = Items.read(section, log, values);
        ItemMeta meta = stack == null ? null : stack.getItemMeta();
        if (meta == null) return stack;
        if (meta.hasDisplayName()) meta.setDisplayName(Placeholders.imMenue(meta.getDisplayName()));
        if (meta.hasLore()) meta.setLore(Placeholders.imMenue(meta.getLore()));
        if (section.getBoolean("glow", false)) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        stack.setItemMeta(meta);
        return Menu.displayOnly(stack);
    }
}
