/*
 * Called on a timer for each online player, it turns activity that fires no single event into
 * quest progress. The first poll for a player only records a baseline in its State. Later polls
 * turn the growth in movement statistics, unidle time and sale totals into plugin.count calls.
 * Leftover centimetres and milliseconds are carried over, so partial blocks and minutes are not
 * lost. forget removes a player's State, which makes the next poll record a fresh baseline.
 */
package net.beltaza.quests;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;

/**
 * Counts what players do that has no single event: walked distance, play time and
 * sales are read as deltas on a timer. Play time stops while the player does not
 * look around.
 */
final class Tracker {
   private final QuestsPlugin plugin;
   /**
    * An entry is created on a player's first poll and removed only by forget or forgetAll.
    */
   private final Map<UUID, State> states = new ConcurrentHashMap<>();

   Tracker(QuestsPlugin plugin) {
      this.plugin = plugin;
   }

   /** Drops a player's poll state; the next poll records a new baseline. */
   void forget(UUID player) {
      this.states.remove(player);
   }

   /** Drops every poll state, for a pass that polls nobody. */
   void forgetAll() {
      this.states.clear();
   }

   /** The first poll only records a baseline; counting starts from the one after. */
   void poll(Player player, QuestPool pool) {
      // Only players whose data is already cached are counted.
      PlayerQuests data = this.plugin.store().cached(player.getUniqueId());
      if (data == null) return;
      this.plugin.ensureCurrent(player, data);

      long now = System.currentTimeMillis();
      Location at = player.getLocation();
      State state = this.states.computeIfAbsent(player.getUniqueId(), k -> new State());
      if (!state.primed) {
         state.primed = true;
         state.walkCm = walked(player);
         state.lastPoll = now;
         state.lastActive = now;
         state.yaw = at.getYaw();
         state.pitch = at.getPitch();
         // Sales made before the first poll are the baseline and do not count.
         SellHook sell = this.plugin.sellHook();
         // Null when there is no hook or the read fails; the next successful read then becomes the
         // baseline.
         state.sold = sell == null ? null : sell.sold(player.getUniqueId(), this.plugin.getLogger());
         return;
      }

      // Turning the head counts as activity for the AFK check.
      if (at.getYaw() != state.yaw || at.getPitch() != state.pitch) {
         state.lastActive = now;
         state.yaw = at.getYaw();
         state.pitch = at.getPitch();
      }

      if (pool.uses(QuestType.WALK)) {
         long cm = walked(player);
         // Only positive deltas count, yet walkCm always moves to the new reading; for example,
         // 250 cm gives walkRest 250, which counts 2 blocks and keeps 50.
         long delta = cm - state.walkCm;
         state.walkCm = cm;
         if (delta > 0L) {
            state.walkRest += delta;
            long blocks = state.walkRest / 100L;
            state.walkRest %= 100L;
            // Runs even when blocks is 0, for example after a 40 cm delta.
            this.plugin.count(player, QuestType.WALK, null, blocks);
         }
      } else {
         // Unused, the baseline still follows, so what is walked meanwhile never counts later.
         state.walkCm = walked(player);
      }

      if (pool.uses(QuestType.PLAYTIME)) {
         // Clamped so a clock that steps backwards adds no negative time.
         long elapsed = Math.max(0L, now - state.lastPoll);
         long afk = this.plugin.afkMillis();
         // An afkMillis of 0 or less disables the idle check; otherwise, with 300000, a player
         // whose head has not turned for more than five minutes gains no time, and that interval
         // is discarded rather than saved.
         if (afk <= 0L || now - state.lastActive <= afk) {
            state.playMs += elapsed;
            long minutes = state.playMs / 60000L;
            state.playMs %= 60000L;
            this.plugin.count(player, QuestType.PLAYTIME, null, minutes);
         }
      }
      // Updated even when playtime is unused or the player is idle, so idle time is never credited
      // later.
      state.lastPoll = now;

      SellHook sell = this.plugin.sellHook();
      if (sell == null || !pool.uses(QuestType.SELL)) {
         // Unused, the baseline is taken anew as on the first poll, so sales made meanwhile never
         // count later.
         state.sold = sell == null ? null : sell.sold(player.getUniqueId(), this.plugin.getLogger());
         return;
      }
      Map<String, Long> sold = sell.sold(player.getUniqueId(), this.plugin.getLogger());
      if (sold == null) {
         // Unreadable right now: keep the old baseline.
         return;
      }
      Map<String, Long> before = state.sold;
      state.sold = sold;
      if (before == null) {
         return; // no baseline yet - this reading becomes it
      }
      for (Map.Entry<String, Long> entry : sold.entrySet()) {
         // The difference is taken per material, and a material missing from the baseline counts
         // from 0: DIAMOND 10 before and 14 now counts 4.
         long gained = entry.getValue() - before.getOrDefault(entry.getKey(), 0L);
         if (gained > 0L) {
            this.plugin.count(player, QuestType.SELL, entry.getKey(), gained);
         }
      }
   }

   // Centimetres walked, sprinted and crouched; 0 when the statistics cannot be read.
   private static long walked(Player player) {
      try {
         // The cast widens the first operand, so the whole sum is added as long rather than int.
         return (long) player.getStatistic(Statistic.WALK_ONE_CM)
               + player.getStatistic(Statistic.SPRINT_ONE_CM)
               + player.getStatistic(Statistic.CROUCH_ONE_CM);
      } catch (RuntimeException e) {
         return 0L;
      }
   }

   /** Per-player poll state. */
   private static final class State {
      /**
       * False until the first poll has recorded the baseline.
       */
      boolean primed;
      long walkCm;
      /**
       * Centimetres walked that do not yet make a whole block, always under 100.
       */
      long walkRest;
      long lastPoll;
      /**
       * Playtime milliseconds that do not yet make a whole minute, always under 60000.
       */
      long playMs;
      float yaw;
      float pitch;
      long lastActive;
      Map<String, Long> sold;
   }
}
