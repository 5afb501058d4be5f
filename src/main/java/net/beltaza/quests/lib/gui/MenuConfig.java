package net.beltaza.quests.lib.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Aufbau eines Menüs aus seiner Datei: Titel, Layout aus Zeilen von neun Symbolen, die
 * benannten Items unter {@code items} mit Symbol, Aussehen und Aktion. The filler symbol's slots
 * get the item named {@code filler}.
 */
public final class MenuConfig {

    /** The rows of the layout, nine symbols each. */
    public record Layout(List<String> rows) {
        /** Die Slots (Zeile * 9 + Spalte), in denen das Symbol steht. */
        public List<Integer> slotsOf(char symbol) {
            List<Integer> slots = new ArrayList<>();
            for (int slot = 0; slot < rows.size() * 9; slot++) {
                if (symbolAt(slot) == symbol) slots.add(slot);
            }
            return slots;
        }

        char symbolAt(int slot) {
            return slot < 0 || slot >= rows.size() * 9 ? 0 : rows.get(slot / 9).charAt(slot % 9);
        }
    }

    private final String title;
    private final Layout layout;
    private final char filler;
    private final Map<String, ItemSpec> items;
    /** Symbol -> item name, and item name -> action. */
    private final Map<Character, String> bySymbol;
    private final Map<String, String> actions;

    private MenuConfig(String title, Layout layout, char filler, Map<String, ItemSpec> items,
                       Map<Character, String> bySymbol, Map<String, String> actions) {
        this.title = title;
        this.layout = layout;
        this.filler = filler;
        this.items = items;
        this.bySymbol = bySymbol;
        this.actions = actions;
    }

    /**
     * Liest das Menü. Title and filler symbol sit beside the layout (menu.title,
     * menu.filler-symbol for menu.layout), the items under {@code items}. Faults are warned about
     * and worked around: short rows are padded, long ones cut, unknown materials left out.
     */
    public static MenuConfig load(YamlConfiguration yaml, String layoutPath, Logger log) {
        int dot = layoutPath.lastIndexOf('.');
        String base = dot < 0 ? "" : layoutPath.substring(0, dot + 1);

        List<String> rows = new ArrayList<>();
        for (String row : yaml.getStringList(layoutPath)) {
            if (rows.size() == 6) {
                log.warning(layoutPath + ": more than 6 rows - the rest is left out.");
                break;
            }
            if (row.length() != 9) log.warning(layoutPath + ": row '" + row + "' is not nine symbols long.");
            rows.add(row.length() >= 9 ? row.substring(0, 9) : row + " ".repeat(9 - row.length()));
        }
        if (rows.isEmpty()) {
            log.warning(layoutPath + " has no rows - the menu is one empty row.");
            rows.add(" ".repeat(9));
        }
        String fillerSymbol = yaml.getString(base + "filler-symbol", "#");
        char filler = fillerSymbol == null || fillerSymbol.isEmpty() ? '#' : fillerSymbol.charAt(0);

        Map<String, ItemSpec> items = new LinkedHashMap<>();
        Map<Character, String> bySymbol = new HashMap<>();
        Map<String, String> actions = new HashMap<>();
        ConfigurationSection all = yaml.getConfigurationSection("items");
        for (String name : all == null ? List.<String>of() : all.getKeys(false)) {
            ConfigurationSection section = all.getConfigurationSection(name);
            if (section == null) continue;
            String id = section.getString("material", "");
            Material material = id == null || id.isBlank() ? null : Material.matchMaterial(id.trim());
            if (material == null || !(material.isItem() || material.isAir())) {
                log.warning("items." + name + ": material '" + id + "' is not an item - it is left out.");
                continue;
            }
            items.put(name, new ItemSpec(section, material, log));
            String symbol = section.getString("symbol", "");
            if (symbol != null && !symbol.isEmpty()) {
                String before = bySymbol.putIfAbsent(symbol.charAt(0), name);
                if (before != null) {
                    log.warning("items." + name + ": symbol '" + symbol.charAt(0) + "' is taken by " + before + ".");
                }
            }
            String action = section.getString("action");
            if (action != null && !action.isBlank()) actions.put(name, action.trim());
        }
        return new MenuConfig(yaml.getString(base + "title", ""), new Layout(List.copyOf(rows)), filler,
                items, bySymbol, actions);
    }

    /** Der Titel, roh: Platzhalter füllt der Aufrufer, Farben das Menü. */
    public String title() {
        return title;
    }

    /** Zeilenzahl des Layouts, 1 bis 6. */
    public int rows() {
        return layout.rows().size();
    }

    /** Das Layout. */
    public Layout layout() {
        return layout;
    }

    /** Das Symbol der Füllslots. */
    public char fillerSymbol() {
        return filler;
    }

    /** The named item, or null when the file has none (or its material was unusable). */
    public ItemSpec item(String name) {
        return items.get(name);
    }

    private String nameAt(int slot) {
        char symbol = layout.symbolAt(slot);
        return symbol == filler ? "filler" : bySymbol.get(symbol);
    }

    /**
     * Setzt in jeden Slot, dessen Symbol zu einem benannten Item gehört, dieses Item, gebaut mit
     * den Werten. Slots of the skipped symbols are left alone.
     */
    public void render(Inventory inventory, Map<String, String> values, char... skipped) {
        Map<String, ItemStack> built = new HashMap<>();
        slots:
        for (int slot = 0; slot < Math.min(inventory.getSize(), rows() * 9); slot++) {
            char symbol = layout.symbolAt(slot);
            for (char skip : skipped) {
                if (symbol == skip) continue slots;
            }
            String name = nameAt(slot);
            ItemSpec spec = name == null ? null : items.get(name);
            if (spec == null) continue;
            ItemStack stack = built.computeIfAbsent(name, n -> spec.build(values));
            if (stack != null) inventory.setItem(slot, stack.clone());
        }
    }

    /** The slots of the named item's symbol get the filler item, or are cleared without one. */
    public void fill(Inventory inventory, String itemName) {
        Character symbol = null;
        for (Map.Entry<Character, String> entry : bySymbol.entrySet()) {
            if (entry.getValue().equals(itemName)) symbol = entry.getKey();
        }
        if (symbol == null) return;
        ItemSpec spec = items.get("filler");
        ItemStack stack = spec == null ? null : spec.build(Map.of());
        if (stack != null && stack.getType().isAir()) stack = null;
        for (int slot : layout.slotsOf(symbol)) {
            if (slot < inventory.getSize()) inventory.setItem(slot, stack == null ? null : stack.clone());
        }
    }

    /** Die Aktion des Items im Slot, oder null. */
    public String actionAt(int slot) {
        String name = nameAt(slot);
        return name == null ? null : actions.get(name);
    }
}
