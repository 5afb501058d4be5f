/*
 * A chest menu that shows the viewer's daily and weekly quest boards and lets them claim rewards.
 * draw paints the configured layout, then puts quest icons or filler into each board's configured
 * slots and records which slot holds which quest in questAt. onClick checks questAt first to claim
 * a single quest, and otherwise runs the configured action of the clicked slot. Every successful
 * claim calls refresh, so the icons and the slot map are rebuilt together.
 */
package net.beltaza.quests;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.beltaza.quests.lib.gui.ItemSpec;
import net.beltaza.quests.lib.gui.Menu;
import net.beltaza.quests.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

final class QuestsMenu extends Menu {
   private final QuestsPlugin plugin;
   private final MenuFile file;
   /**
    * Maps an inventory slot to {board, index}: board is 1 for weekly and 0 for daily, and index is
    * the position in that board's slot list. Only draw writes it and onClick reads it.
    */
   private final Map<Integer, int[]> questAt = new HashMap<>();

   QuestsMenu(Player viewer, QuestsPlugin plugin) {
      super(viewer);
      this.plugin = plugin;
      // The menu file is fetched once, so this menu keeps the layout object it was opened with.
      this.file = plugin.menuFile();
   }

   @Override
   protected String title() {
      return Text.apply(this.file.title(), this.plugin.baseValues(this.viewer));
   }

   @Override
   protected int rows() {
      return this.file.rows();
   }

   @Override
   protected void draw() {
      PlayerQuests.View quests = this.plugin.viewOf(this.viewer);
      Map<String, String> values = this.plugin.menuValues(this.viewer, quests, this.file);
      // The layout is rendered before the quest loop, so quest icons and filler always overwrite
      // whatever the layout placed in those slots.
      this.file.config().render(this.getInventory(), values, this.file.dailySymbol(), this.file.weeklySymbol());
      // Cleared on every draw so a slot that showed a quest last time cannot still claim it after
      // the board shrinks.
      this.questAt.clear();
      // Slots no quest fills get the configured filler, or are cleared without one.
      ItemSpec fillerSpec = this.file.config().item("filler");
      ItemStack filler = fillerSpec == null ? null : fillerSpec.build(values);
      // An air filler counts as no filler, so those slots are emptied instead.
      if (filler != null && filler.getType().isAir()) {
         filler = null;
      }
      boolean weeklyUp = this.plugin.pool().weeklyEnabled();
      for (boolean weekly : new boolean[] {false, true}) {
         List<Integer> slots = this.file.slots(weekly);
         // A disabled weekly row shows no quests - its slots get the filler.
         List<PlayerQuests.SlotView> board = (weekly && !weeklyUp) ? List.of() : quests.board(weekly).slots();

         // Slots and board entries are paired by position: with 5 configured slots and 3 board
         // entries, slot positions 3 and 4 get the filler.
         for (int i = 0; i < slots.size(); ++i) {
            int slot = slots.get(i);
            // A slot outside the inventory is skipped, but the index still advances, so the board
            // entry at that position is not shown.
            if (slot >= 0 && slot < this.getInventory().getSize()) {
               if (i >= board.size()) {
                  // Each slot gets its own clone of the filler stack.
                  this.getInventory().setItem(slot, filler == null ? null : filler.clone());
               } else {
                  this.getInventory().setItem(slot, this.plugin.questIcon(this.viewer, this.file, board.get(i)));
                  this.questAt.put(slot, new int[] {weekly ? 1 : 0, i});
               }
            }
         }
      }

      if (!weeklyUp) {
         // Weekly quests are disabled: fill the weekly info and bonus slots.
         this.file.config().fill(this.getInventory(), "weekly-info");
         this.file.config().fill(this.getInventory(), "weekly-bonus");
      }
   }

   @Override
   protected void onClick(InventoryClickEvent event) {
      if (!this.clickedTopInventory(event)) {
         return;
      }
      int[] questHit = this.questAt.get(event.getSlot());
      if (questHit != null) {
         boolean weekly = questHit[0] == 1;
         // The board is read again at click time, and the stored index is bounds-checked against
         // it, because the board may have changed since draw.
         List<PlayerQuests.SlotView> slots = this.plugin.viewOf(this.viewer).board(weekly).slots();
         // Only an entry whose state() is DONE is claimed; any other state, or an index past the
         // current board, plays the deny sound.
         if (questHit[1] < slots.size() && slots.get(questHit[1]).state() == PlayerQuests.DONE) {
            if (this.plugin.claim(this.viewer, weekly, questHit[1], true)) {
               this.refresh();
            } else {
               this.plugin.sound(this.viewer, "deny");
            }
         } else {
            this.plugin.sound(this.viewer, "deny");
         }
         // A quest slot never falls through to the configured slot actions.
         return;
      }

      String action = this.file.config().actionAt(event.getSlot());
      if (action == null) {
         return;
      }
      switch (action) {
         case "daily-bonus":
         case "weekly-bonus":
            // The bonus kind comes from the action name's prefix.
            boolean weekly = action.startsWith("weekly");
            // A weekly bonus click while weekly quests are disabled is ignored with no deny sound.
            if (weekly && !this.plugin.pool().weeklyEnabled()) {
               return;
            }
            if (this.plugin.claimBonus(this.viewer, weekly, true)) {
               this.refresh();
            } else {
               this.plugin.sound(this.viewer, "deny");
            }
            break;
         case "claim-all":
            // claimAll returns how many rewards it paid; zero shows a message and plays deny.
            if (this.plugin.claimAll(this.viewer) > 0) {
               this.refresh();
            } else {
               this.plugin.message(this.viewer, "nothing-to-claim");
               this.plugin.sound(this.viewer, "deny");
            }
            break;
         case "close":
            // Closing is handed to spaeter rather than called directly inside the click handler.
            spaeter(this.viewer::closeInventory);
      }
   }
}
