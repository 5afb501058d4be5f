/*
 * Holds one player's daily and weekly boards, lifetime completion count, name and unsaved-changes
 * flag. Progress enters through add or forceComplete, which may earn a board's bonus. Paying out
 * is two-phase: beginClaim or beginBonus marks a reward taken before it is given, and revertClaim
 * or revertBonus undoes that if giving fails. rollover replaces boards whose period index has
 * changed and hands back their unpaid rewards. Callers find slots by board, index and period, and
 * every such call rejects a period that no longer matches. State persists as flat string fields
 * through takeFields and fromFields.
 */
package net.beltaza.quests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * One player's daily and weekly progress.
 *
 * <p>Each board is a handful of slots, the quests a period rolled for this player, and every
 * board carries the period it was rolled for. A slot stores the quest's {@code target} beside
 * its progress, so its counter can still render and persist when the quest leaves the pool;
 * the definition is looked up only while it is live.
 *
 * <p>All access takes the instance lock, so a slot's increment and completion are one step.
 */
final class PlayerQuests {

  /**
   * Slot states, saved as ints. A slot only moves OPEN to DONE to CLAIMED, except that revertClaim
   * steps CLAIMED back to DONE and fill starts over at OPEN.
   */
  static final int OPEN = 0;
  static final int DONE = 1;
  static final int CLAIMED = 2;

  /**
   * Bonus states for a whole board, following the same pattern as slot states.
   */
  static final int BONUS_NONE = 0;
  static final int BONUS_EARNED = 1;
  static final int BONUS_CLAIMED = 2;

  /** A rolled quest and its counter, inside one period. */
  private static final class Slot {
    final String id;
    /** Frozen at roll time: editing a quest never disturbs a period in progress. */
    final long target;
    long progress;
    int state;

    Slot(String id, long target, long progress, int state) {
      this.id = id;
      // Target is at least 1 and progress is held in 0..target. A loaded target of 0 becomes 1,
      // and progress 500 against target 20 becomes 20.
      this.target = Math.max(1, target);
      this.progress = Math.max(0, Math.min(progress, this.target));
      this.state = state;
    }
  }

  /** One board: the period it was rolled for, its slots, and whether its bonus was earned or taken. */
  private static final class Board {
    /** The period index this board was rolled for; -1 until the player first gets one. */
    long period = -1;
    final List<Slot> slots = new ArrayList<>();
    /** The whole board's bonus state; reset whenever the board is rolled. */
    int bonus = BONUS_NONE;
  }

  private final Board daily = new Board();
  private final Board weekly = new Board();
  /**
   * Lifetime count of finished slots. add and forceComplete raise it, and rerolls never lower it.
   */
  private long completed;
  private String name;
  /**
   * Set by every change and cleared only by takeFields.
   */
  private boolean dirty;

  PlayerQuests(String name) {
    this.name = name == null ? "" : name;
  }

  private Board board(boolean weekly) {
    return weekly ? this.weekly : daily;
  }

  /** A displayable view of one slot, for the menu, placeholders, and the admin commands. */
  record SlotView(String id, long target, long progress, int state) {
    /** The slot's target is met: DONE or CLAIMED. */
    boolean finished() {
      // This relies on the numeric order OPEN < DONE < CLAIMED.
      return state >= DONE;
    }
  }

  /** A board's state as one snapshot. */
  record BoardView(long period, List<SlotView> slots, int bonus) {
    /**
     * Period -1 matches the value of a board that has never been rolled.
     */
    static final BoardView EMPTY = new BoardView(-1, List.of(), BONUS_NONE);

    /** The quests that are DONE or CLAIMED. */
    int finished() {
      int done = 0;
      for (SlotView slot : slots) {
        if (slot.finished()) done++;
      }
      return done;
    }

    /** The rewards sitting unclaimed: finished quests plus a bonus earned but not taken. */
    int claimable() {
      int open = 0;
      for (SlotView slot : slots) {
        if (slot.state() == DONE) open++;
      }
      // Example: slots DONE, CLAIMED and OPEN with bonus EARNED give 1 + 1 = 2.
      return open + (bonus == BONUS_EARNED ? 1 : 0);
    }
  }

  /** Everything menus, placeholders and admin commands read - one snapshot, one lock. */
  record View(String name, BoardView daily, BoardView weekly, long completed) {
    static final View EMPTY = new View("", BoardView.EMPTY, BoardView.EMPTY, 0);

    BoardView board(boolean weekly) {
      return weekly ? weekly() : daily;
    }
  }

  synchronized View view() {
    // Both boards are copied inside one lock, so a view never pairs a daily board from before a
    // change with a weekly board from after it.
    return new View(name, view(daily), view(weekly), completed);
  }

  private static BoardView view(Board board) {
    List<SlotView> out = new ArrayList<>(board.slots.size());
    for (Slot slot : board.slots) {
      out.add(new SlotView(slot.id, slot.target, slot.progress, slot.state));
    }
    // Fresh SlotView records and List.copyOf mean later changes to the slots do not reach an
    // existing view.
    return new BoardView(board.period, List.copyOf(out), board.bonus);
  }

  synchronized void name(String newName) {
    // A null or unchanged name leaves dirty alone, so it causes no save.
    if (newName != null && !newName.equals(name)) {
      this.name = newName;
      this.dirty = true;
    }
  }

  synchronized boolean dirty() {
    return dirty;
  }

  /** One quest's step from an event: where it stands, and whether this step finished it. */
  record Hit(boolean weekly, int index, String id, long progress, long target, boolean completed, boolean allDone) {}

  /**
   * Records one progress event against every open slot rolled for the current daily and weekly
   * period whose quest matches. Boards from a stale period are skipped. Returns a {@link Hit}
   * per advanced slot; a slot that reached its {@code target} this step carries
   * {@code completed = true}. Slots that are not {@code OPEN} are skipped. Returns an empty
   * list when nothing changed.
   */
  synchronized List<Hit> add(QuestPool pool, long day, long week, QuestType type, String event, long amount) {
    List<Hit> hits = null;
    // Daily is handled before weekly, so daily hits come first in the returned list.
    for (boolean weekly : new boolean[] {false, true}) {
      Board board = board(weekly);
      // A board whose period differs, including a never-rolled board at -1, takes no progress
      // until rollover rolls it.
      if (board.period != (weekly ? week : day)) continue;
      for (int i = 0; i < board.slots.size(); i++) {
        Slot slot = board.slots.get(i);
        if (slot.state != OPEN) continue;
        QuestDef def = pool.get(slot.id);
        // The live definition decides the match, so a slot whose quest left the pool keeps its
        // counter but can no longer advance.
        if (def == null || def.type() != type || !def.targets().matches(event)) continue;
        // Progress is capped at the frozen target: target 10, progress 8 and amount 5 give 10,
        // which completes the slot.
        slot.progress = Math.min(slot.target, slot.progress + amount);
        dirty = true;
        boolean completed = slot.progress >= slot.target;
        boolean allDone = false;
        if (completed) {
          slot.state = DONE;
          this.completed++;
          // The bonus is checked only when a slot has just completed, since nothing else can make
          // a board fully finished.
          allDone = earnBonus(board, pool);
        }
        // The list is allocated only on the first hit, so events that match nothing return the
        // shared List.of().
        if (hits == null) hits = new ArrayList<>(2);
        hits.add(new Hit(weekly, i, slot.id, slot.progress, slot.target, completed, allDone));
      }
    }
    return hits == null ? List.of() : hits;
  }

  /**
   * Marks the bonus EARNED, once, when every slot whose quest is still in the pool is finished
   * and there is at least one such slot. Returns whether it was earned this call.
   */
  private boolean earnBonus(Board board, QuestPool pool) {
    // Once the bonus is EARNED or CLAIMED, it is never earned again on this board; only fill
    // resets it.
    if (board.bonus != BONUS_NONE) return false;
    int scored = 0;
    for (Slot slot : board.slots) {
      if (pool.get(slot.id) == null) continue; // quests no longer in the pool don't count
      if (slot.state == OPEN) return false; // an unfinished quest blocks the bonus
      scored++;
    }
    // Example: slots A, B and C with B gone from the pool and A and C finished give scored 2, so
    // the bonus is EARNED. If every quest has left the pool, scored stays 0 and no bonus is
    // earned.
    if (scored == 0) return false;
    board.bonus = BONUS_EARNED;
    dirty = true;
    return true;
  }

  /**
   * Completes a slot directly, bypassing its objective. {@code period} is checked so a stale
   * menu can't complete a slot from a rerolled period. Returns the hit, or {@code null} when
   * the slot was stale or already finished.
   */
  synchronized Hit forceComplete(boolean weekly, int index, long period, QuestPool pool) {
    Board board = board(weekly);
    // Both the period and the index must still match, so a menu built before a reroll cannot
    // complete a slot on the new board.
    if (board.period != period || index < 0 || index >= board.slots.size()) return null;
    Slot slot = board.slots.get(index);
    if (slot.state != OPEN) return null;
    // Progress is set to the target so views show a full counter, the same as a natural
    // completion.
    slot.progress = slot.target;
    slot.state = DONE;
    this.completed++;
    dirty = true;
    boolean allDone = earnBonus(board, pool);
    return new Hit(weekly, index, slot.id, slot.progress, slot.target, true, allDone);
  }

  /** The slot index carrying {@code id} in the given board for {@code period}, or -1. */
  synchronized int find(boolean weekly, String id, long period) {
    Board board = board(weekly);
    // A stale period always gives -1. If an id appears twice, the lower index is returned.
    if (board.period != period) return -1;
    for (int i = 0; i < board.slots.size(); i++) {
      if (board.slots.get(i).id.equals(id)) return i;
    }
    return -1;
  }

  /** A started claim: the quest and the target it completed at. */
  record Claim(String id, long target) {}

  /**
   * Marks a finished slot {@code CLAIMED} before its reward runs, so a second click or a
   * rerolled period can't pay twice. Returns the claim, or {@code null} when the slot is stale,
   * still open, or already claimed.
   */
  synchronized Claim beginClaim(boolean weekly, int index, long period) {
    Board board = board(weekly);
    if (board.period != period || index < 0 || index >= board.slots.size()) return null;
    Slot slot = board.slots.get(index);
    // Only DONE passes: an OPEN slot has nothing to pay, and a CLAIMED slot has already been paid
    // or is being paid.
    if (slot.state != DONE) return null;
    slot.state = CLAIMED;
    dirty = true;
    // The frozen target is returned because the pool's definition may have changed since the roll.
    return new Claim(slot.id, slot.target);
  }

  /** Undoes {@link #beginClaim} when the reward fails to land. */
  synchronized void revertClaim(boolean weekly, int index, long period) {
    Board board = board(weekly);
    if (board.period == period && index >= 0 && index < board.slots.size()) {
      Slot slot = board.slots.get(index);
      // Only a CLAIMED slot on the same period reverts. If the board has been rolled since, the
      // revert is dropped and the new slots stay untouched.
      if (slot.state == CLAIMED) {
        slot.state = DONE;
        dirty = true;
      }
    }
  }

  /**
   * Marks the board's EARNED bonus CLAIMED before its reward runs, so a second click or a
   * rerolled period can't pay twice. Returns false unless it was EARNED for the current
   * {@code period}.
   */
  synchronized boolean beginBonus(boolean weekly, long period) {
    Board board = board(weekly);
    if (board.period != period || board.bonus != BONUS_EARNED) return false;
    board.bonus = BONUS_CLAIMED;
    dirty = true;
    return true;
  }

  /** Undoes {@link #beginBonus} when the bonus reward fails. */
  synchronized void revertBonus(boolean weekly, long period) {
    Board board = board(weekly);
    // As with slots, a revert after the board's period has changed does nothing.
    if (board.period == period && board.bonus == BONUS_CLAIMED) {
      board.bonus = BONUS_EARNED;
      dirty = true;
    }
  }

  /** A finished quest left unclaimed when its period ended. */
  record Leftover(boolean weekly, String id, long target) {}

  /**
   * The boards {@link #rollover} rolled fresh. {@code firstDaily}/{@code firstWeekly} mark a
   * board that had never been rolled before.
   */
  record Rollover(List<Leftover> quests, List<Boolean> bonuses, boolean newDaily, boolean newWeekly,
      boolean firstDaily, boolean firstWeekly) {
    boolean nothing() {
      return !newDaily && !newWeekly;
    }
  }

  /**
   * Rolls fresh boards for every board whose period has changed, returning the finished but
   * unclaimed quests and earned but unclaimed bonuses of the old boards. The weekly board is
   * only handled while weekly quests are enabled.
   */
  synchronized Rollover rollover(QuestPool pool, long day, long week, Random random) {
    List<Leftover> leftovers = new ArrayList<>();
    List<Boolean> bonuses = new ArrayList<>();
    boolean newDaily = false;
    boolean newWeekly = false;
    boolean firstDaily = false;
    boolean firstWeekly = false;

    for (boolean weekly : new boolean[] {false, true}) {
      // With weekly quests disabled, the weekly board keeps its old period and slots, so it rolls
      // on the first rollover after they are enabled again.
      if (weekly && !pool.weeklyEnabled()) continue;
      Board board = board(weekly);
      long period = weekly ? week : day;
      if (board.period == period) continue; // the board is live
      // A period below 0 means -1, from the constructor or a missing saved field, so the board is
      // getting its first roll.
      if (weekly) firstWeekly = board.period < 0; else firstDaily = board.period < 0;

      for (Slot slot : board.slots) {
        // Only DONE slots are reported: OPEN slots never finished, and CLAIMED slots were already
        // paid.
        if (slot.state != DONE) continue;
        leftovers.add(new Leftover(weekly, slot.id, slot.target));
      }
      // One flag is added per board with an unclaimed bonus: false for daily, true for weekly.
      if (board.bonus == BONUS_EARNED) bonuses.add(weekly);
      // Leftovers and the bonus are collected before fill, because fill clears the slots and
      // resets the bonus.
      fill(board, pool.roll(weekly, random), period);
      if (weekly) newWeekly = true; else newDaily = true;
    }
    return new Rollover(leftovers, bonuses, newDaily, newWeekly, firstDaily, firstWeekly);
  }

  /** Replaces one board's quests for the given period, progress zeroed. */
  synchronized void reroll(boolean weekly, QuestPool pool, long period, Random random) {
    // Unlike rollover, this discards the old slots and any unclaimed rewards without reporting
    // them.
    fill(board(weekly), pool.roll(weekly, random), period);
  }

  private void fill(Board board, List<QuestPool.Rolled> rolled, long period) {
    board.period = period;
    board.slots.clear();
    for (QuestPool.Rolled pick : rolled) {
      board.slots.add(new Slot(pick.id(), pick.target(), 0, OPEN));
    }
    // a fresh roll has earned nothing
    board.bonus = BONUS_NONE;
    dirty = true;
  }

  /** Clears the dirty flag and returns the state as flat fields for saving. */
  synchronized Map<String, String> takeFields() {
    // The flag is cleared and the fields are built under the same lock, so a change cannot slip in
    // between and go unsaved.
    dirty = false;
    Map<String, String> fields = new HashMap<>();
    fields.put("name", name);
    fields.put("completed", String.valueOf(completed));
    // Keys take the form d.period, d.bonus, d.count, d.0.id, d.0.target and so on, with a w.
    // prefix for the weekly board.
    write(fields, "d", daily);
    write(fields, "w", weekly);
    return fields;
  }

  private static void write(Map<String, String> fields, String kind, Board board) {
    fields.put(kind + ".period", String.valueOf(board.period));
    fields.put(kind + ".bonus", String.valueOf(board.bonus));
    fields.put(kind + ".count", String.valueOf(board.slots.size()));
    for (int i = 0; i < board.slots.size(); i++) {
      Slot slot = board.slots.get(i);
      fields.put(kind + "." + i + ".id", slot.id);
      fields.put(kind + "." + i + ".target", String.valueOf(slot.target));
      fields.put(kind + "." + i + ".progress", String.valueOf(slot.progress));
      fields.put(kind + "." + i + ".state", String.valueOf(slot.state));
    }
  }

  static PlayerQuests fromFields(Map<String, String> fields, String fallbackName) {
    PlayerQuests quests = new PlayerQuests(fields.getOrDefault("name", fallbackName));
    // An empty map gives a fresh player whose boards are both at -1, which the next rollover marks
    // as first rolls.
    if (fields.isEmpty()) return quests;
    quests.completed = Math.max(0, number(fields.get("completed"), 0));
    read(fields, "d", quests.daily);
    read(fields, "w", quests.weekly);
    return quests;
  }

  private static void read(Map<String, String> fields, String kind, Board board) {
    // A missing or unreadable period becomes -1, so that board is rolled as a first roll.
    board.period = number(fields.get(kind + ".period"), -1);
    int bonus = (int) number(fields.get(kind + ".bonus"), BONUS_NONE);
    // An out-of-range bonus falls back to BONUS_NONE rather than failing the load.
    board.bonus = bonus < BONUS_NONE || bonus > BONUS_CLAIMED ? BONUS_NONE : bonus;
    // a hand-edited count is clamped to 0..64
    int count = (int) Math.min(64, Math.max(0, number(fields.get(kind + ".count"), 0)));
    for (int i = 0; i < count; i++) {
      String id = fields.get(kind + "." + i + ".id");
      // Blank ids are skipped, so the slots after them move down one index compared with the saved
      // numbering.
      if (id == null || id.isBlank()) continue;
      int state = (int) number(fields.get(kind + "." + i + ".state"), OPEN);
      // An unknown state reopens the slot.
      if (state < OPEN || state > CLAIMED) state = OPEN;
      // Target defaults to 1 and progress to 0; the Slot constructor then clamps both.
      board.slots.add(new Slot(
          id, number(fields.get(kind + "." + i + ".target"), 1), number(fields.get(kind + "." + i + ".progress"), 0), state));
    }
  }

  private static long number(String value, long fallback) {
    // Blank or non-numeric text returns the fallback instead of throwing, so one bad field never
    // stops a player from loading.
    if (value == null || value.isBlank()) return fallback;
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      return fallback;
    }
  }
}
