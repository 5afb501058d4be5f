/*
 * Parses a quest's reward section into an immutable record. read checks the money amount, accepts
 * items either as a list of maps or as named subsections, test-builds each item once and drops
 * failures, and strips leading slashes from commands. build later turns the kept item sections
 * into stacks with each claim's own placeholder values. A missing section yields the shared NONE
 * reward.
 */
package net.beltaza.quests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.quests.lib.item.Items;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.inventory.ItemStack;

/** What a quest pays: configured money, items, commands and description lines. */
record Reward(double money, List<ConfigurationSection> items, List<String> commands,
              List<String> description) {

   /**
    * The shared reward with nothing in it; read returns it for a null section.
    */
   static final Reward NONE = new Reward(0.0, List.of(), List.of(), List.of());

   /** Whether nothing is paid: no money, items or commands. */
   boolean empty() {
      // Description lines are ignored here, so a reward that only has description lines counts as
      // empty.
      return this.money <= 0.0 && this.items.isEmpty() && this.commands.isEmpty();
   }

   /** Reads a reward section. Items are kept as definition sections so each claim
    *  can resolve its own placeholders. */
   static Reward read(ConfigurationSection section, String owner, Logger log) {
      if (section == null) {
         return NONE;
      }
      double money = section.getDouble("money", 0.0);
      // Negative, NaN and infinite amounts all become 0 after a warning; for example, money: -5
      // logs a warning and pays nothing.
      if (money < 0.0 || !Double.isFinite(money)) {
         log.warning(owner + ": money " + money + " is not an amount - nothing is paid.");
         money = 0.0;
      }

      List<ConfigurationSection> items = new ArrayList<>();
      if (section.isList("items")) {
         // A list of item maps. Each is wrapped in a throwaway configuration so
         // Items can read them like file sections.
         int n = 0;
         // Sections are named item1, item2 and so on, in list order.
         for (Map<?, ?> raw : section.getMapList("items")) {
            items.add(new MemoryConfiguration().createSection("item" + (++n), raw));
         }
      } else if (section.isConfigurationSection("items")) {
         ConfigurationSection map = section.getConfigurationSection("items");
         // Only direct children are read, and child values that are not sections are skipped
         // without a warning.
         for (String key : map.getKeys(false)) {
            ConfigurationSection entry = map.getConfigurationSection(key);
            if (entry != null) items.add(entry);
         }
      }
      // Drop items that cannot be built here, once - not on every claim.
      items.removeIf(entry -> {
         // The test build runs with no placeholder values; an item removed here is never offered
         // to build later.
         if (Items.read(entry, log, Map.of()) == null) {
            log.warning(owner + ": an item could not be built - it is left out.");
            return true;
         }
         return false;
      });

      List<String> commands = new ArrayList<>();
      for (String raw : section.getStringList("commands")) {
         // Blank entries are dropped, and "/say hi" is stored as "say hi".
         if (raw == null || raw.isBlank()) continue;
         String command = raw.trim();
         // Commands are stored without a leading slash.
         commands.add(command.startsWith("/") ? command.substring(1) : command);
      }

      // copyOf makes every list held by the record unmodifiable.
      return new Reward(money, List.copyOf(items), List.copyOf(commands),
            List.copyOf(section.getStringList("description")));
   }

   /** Builds the configured items with this claim's placeholders applied. */
   List<ItemStack> build(Map<String, String> values, Logger log) {
      List<ItemStack> built = new ArrayList<>();
      for (ConfigurationSection entry : this.items) {
         // An item that fails to build for this claim is skipped, so the result can be shorter
         // than items.
         ItemStack item = Items.read(entry, log, values);
         if (item != null) {
            built.add(item);
         }
      }
      return built;
   }
}
