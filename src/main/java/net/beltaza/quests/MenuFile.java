/*
 * Loads one menu YAML and turns it into what quest menus need: the shared MenuConfig, the slot
 * positions for daily and for weekly quests, one Decor per quest State, and the reward line
 * templates. Everything is read in the constructor into final fields, and the accessors only
 * return those values. Slot lists come from the layout by looking up the configured symbol
 * characters, so the symbols must be resolved before the slots.
 */
package net.beltaza.quests;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.beltaza.quests.lib.config.ConfigFile;
import net.beltaza.quests.lib.gui.MenuConfig;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * The quest menu file, loaded once and read by every quest menu.
 *
 * <p>The structure lives in {@code lib.gui} - {@link MenuConfig} owns the title, size and layout.
 * This class adds the quest concepts on top: which symbols print daily quests and which print
 * weekly ones, the face of a quest in each of its four states, and the reward lines.
 */
public final class MenuFile {

  /** Where a quest is in its period. */
  enum State {
    OPEN,
    DONE,
    CLAIMED,
    REMOVED
  }

  /**
   * One state's face. {@code material} is {@code null} when none or an invalid one is configured:
   * the quest then shows its own icon.
   */
  record Decor(Material material, String name, List<String> lore, boolean glow) {}

  private final MenuConfig config;
  private final char dailySymbol;
  private final char weeklySymbol;
  private final List<Integer> daily;
  private final List<Integer> weekly;
  private final Map<State, Decor> decor = new EnumMap<>(State.class);
  private final String moneyLine;
  private final String itemLine;

  public MenuFile(Plugin plugin, String fileName) {
    // The YAML is read only here; every other field is derived from it before the constructor
    // returns.
    YamlConfiguration menu = new ConfigFile(plugin, fileName).load(true, "items").yaml();
    this.config = MenuConfig.load(menu, "menu.layout", plugin.getLogger());

    // Only the first character of each configured symbol is used; a missing or empty value falls
    // back to 'd' or 'w'.
    this.dailySymbol = symbol(menu.getString("menu.daily-symbol", "d"), 'd');
    this.weeklySymbol = symbol(menu.getString("menu.weekly-symbol", "w"), 'w');
    // The copies are unmodifiable, so slots(...) can hand them out directly without callers
    // changing them.
    this.daily = List.copyOf(config.layout().slotsOf(dailySymbol));
    this.weekly = List.copyOf(config.layout().slotsOf(weeklySymbol));

    for (State state : State.values()) {
      // Each state's section is "quest." plus its lowercased name, such as quest.claimed. Every
      // state gets an entry, so decor(state) never returns null.
      String section = "quest." + state.name().toLowerCase(Locale.ROOT);
      decor.put(state, readDecor(menu.getConfigurationSection(section), fileName + " " + section, plugin));
    }

    this.moneyLine = menu.getString("reward-lines.money", "&#6BFF00$%money%");
    this.itemLine = menu.getString("reward-lines.item", "&f%amount%x %item%");

    // Only an empty daily list is warned about; weekly slots are not checked.
    if (daily.isEmpty()) {
      plugin.getLogger().warning(fileName + ": the layout has no '" + dailySymbol
          + "' slots, so the menu shows no daily quests.");
    }
    if (dailySymbol == config.fillerSymbol() || weeklySymbol == config.fillerSymbol()) {
      plugin.getLogger().warning(fileName + ": a quest symbol is the same character as"
          + " menu.filler-symbol, so the whole background is quest space.");
    }
  }

  private static char symbol(String configured, char fallback) {
    return configured == null || configured.isEmpty() ? fallback : configured.charAt(0);
  }

  /** A missing state section gets the default face: the quest's name, description and bar. */
  private static Decor readDecor(ConfigurationSection section, String where, Plugin plugin) {
    if (section == null) {
      return new Decor(null, "&f%name%", List.of("%description%", "&f", "%bar%"), false);
    }
    Material material = null;
    String id = section.getString("material", "");
    // A blank or absent material stays null without a warning. A warning is logged only for a name
    // that matches nothing, or matches a block-only material or air.
    if (id != null && !id.isBlank()) {
      material = Material.matchMaterial(id.trim().toLowerCase(Locale.ROOT));
      if (material == null || !material.isItem() || material.isAir()) {
        plugin.getLogger().warning(where + ": material '" + id + "' is not an item - the quest's own"
            + " icon is used instead.");
        material = null;
      }
    }
    // Here the name defaults to empty and the lore to an empty list, unlike the full default face
    // used when the whole section is missing.
    return new Decor(material, section.getString("name", ""),
        List.copyOf(section.getStringList("lore")), section.getBoolean("glow", false));
  }

  public MenuConfig config() {
    return config;
  }

  public List<Integer> contentSlots() {
    // Builds a new mutable list with daily slots first, then weekly, so callers can change it
    // without touching the stored lists.
    List<Integer> all = new ArrayList<>(daily);
    all.addAll(weekly);
    return all;
  }

  public String title() {
    return config.title();
  }

  public int rows() {
    return config.rows();
  }

  char dailySymbol() {
    return dailySymbol;
  }

  char weeklySymbol() {
    return weeklySymbol;
  }

  List<Integer> slots(boolean weekly) {
    return weekly ? this.weekly : daily;
  }

  Decor decor(State state) {
    return decor.get(state);
  }

  String moneyLine() {
    return moneyLine;
  }

  String itemLine() {
    return itemLine;
  }
}
