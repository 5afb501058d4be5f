/*
 * Reads another plugin's per-player sale totals by reflection. find resolves that plugin's store()
 * method and the store's find(UUID) method, and returns null when anything is missing. sold then
 * walks a player's record through historyView, history(Material) and amount on every call; the
 * first call looks these methods up and caches them. Any failure marks the hook broken, and every
 * later read returns null. A null result means "unreadable", while an empty map means "nothing
 * sold".
 */
package net.beltaza.quests;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.plugin.Plugin;

/**
 * Reads SKSell's sale history by reflection, so quests does not need SKSell on its
 * build path.
 */
final class SellHook {
   private final Plugin sell;
   /**
    * Kept as a method rather than a fixed handle, so each read invokes store() again and gets the
    * current store.
    */
   private final Method store;

   /**
    * Volatile so a method looked up lazily on one thread is seen by any thread that polls later;
    * two threads racing would just look up the same method twice.
    */
   private volatile Method find;
   private volatile Method historyView;
   private volatile Method history;
   private volatile Method amount;
   /** Set after a failure; from then on nothing is read. */
   private volatile boolean broken;

   private SellHook(Plugin sell, Method store) {
      this.sell = sell;
      this.store = store;
   }

   /** Finds SKSell - or null when it is absent, disabled or in an incompatible shape. */
   static SellHook find(Plugin quests) {
      Plugin sell = quests.getServer().getPluginManager().getPlugin("SKSell");
      // A disabled SKSell counts as absent.
      if (sell == null || !sell.isEnabled()) {
         return null;
      }
      try {
         Method store = sell.getClass().getMethod("store");
         SellHook hook = new SellHook(sell, store);
         // Invoked once here to learn the store's runtime class, which find is then looked up on.
         Object handle = store.invoke(sell);
         if (handle == null) {
            throw new NoSuchMethodException("store() returned null");
         }
         hook.find = handle.getClass().getMethod("find", UUID.class);
         return hook;
      } catch (ReflectiveOperationException | RuntimeException bad) {
         // The warning gives the installed version and the exception, then the hook is treated as
         // absent.
         quests.getLogger().warning("SKSell " + sell.getDescription().getVersion()
               + " is installed, but its sales could not be read (" + bad + ") - sell quests are left out.");
         return null;
      }
   }

   /**
    * What this player has sold so far, as material name to amount.
    *
    * @return {@code null} when SKSell could not be read this time - the caller must
    *         then hold back sell counting instead of treating the data as "sold 0"
    */
   Map<String, Long> sold(UUID player, Logger log) {
      if (this.broken || !this.sell.isEnabled()) {
         return null;
      }
      try {
         Object store = this.store.invoke(this.sell);
         Object record = this.find.invoke(store, player);
         if (record == null) {
            // A player without a record has sold nothing - an empty baseline is right.
            return Map.of();
         }
         // Both methods are looked up from the first record seen and reused for every later
         // record.
         if (this.historyView == null) {
            this.historyView = record.getClass().getMethod("historyView");
            this.history = record.getClass().getMethod("history", Material.class);
         }

         Map<String, Long> out = new HashMap<>();
         for (Object material : (List<?>) this.historyView.invoke(record)) {
            // Entries that are not Materials are skipped.
            if (!(material instanceof Material sold)) {
               continue;
            }
            Object stats = this.history.invoke(record, sold);
            if (stats == null) {
               continue;
            }
            if (this.amount == null) {
               Method amount = stats.getClass().getMethod("amount");
               amount.setAccessible(true); // the declaring type may not be public
               this.amount = amount;
            }
            // Keyed by the material's constant name, for example DIAMOND to 64; any Number result
            // is converted with longValue.
            out.put(sold.name(), ((Number) this.amount.invoke(stats)).longValue());
         }
         return out;
      } catch (ReflectiveOperationException | RuntimeException bad) {
         // The flag is never cleared on this instance, so only a new hook from find reads again.
         this.broken = true;
         log.log(Level.WARNING, "Reading SKSell's sales failed - sell quests stop counting until the next /quests reload.", bad);
         return null;
      }
   }
}
