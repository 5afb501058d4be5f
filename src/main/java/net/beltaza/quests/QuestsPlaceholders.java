/*
 * A PlaceholderAPI expansion under the identifier skquests that forwards every request, unchanged,
 * to QuestsPlugin.placeholder and reports the plugin's own version.
 */
package net.beltaza.quests;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/** <code>%skquests_*%</code> - see {@link QuestsPlugin#placeholder}. */
final class QuestsPlaceholders extends PlaceholderExpansion {
   private final QuestsPlugin plugin;

   private QuestsPlaceholders(QuestsPlugin plugin) {
      this.plugin = plugin;
   }

   static boolean register(QuestsPlugin plugin) {
      // Returns PlaceholderAPI's answer to whether registration succeeded.
      return new QuestsPlaceholders(plugin).register();
   }

   @Override
   public String getIdentifier() {
      return "skquests";
   }

   @Override
   public String getAuthor() {
      return "Quest Works";
   }

   @Override
   public String getVersion() {
      return this.plugin.getDescription().getVersion();
   }

   @Override
   public boolean persist() {
      // true keeps the expansion registered when PlaceholderAPI reloads its expansions.
      return true;
   }

   @Override
   public String onRequest(OfflinePlayer player, String params) {
      return this.plugin.placeholder(player, params);
   }
}
