/*
 * Unit tests of PlayerQuests that use no server events. Boards are rolled from a QuestPool with
 * fixed Random seeds, then driven by direct calls to add, beginClaim/revertClaim,
 * beginBonus/revertBonus, rollover and the save fields. D and W are the daily and weekly periods
 * passed to every call. Calls made with D + 1 or D - 1 test a turned period or a stale one. pools
 * loads two pools once from a temporary server: pool, with daily a and b and weekly w, and
 * without, whose quests.yml holds only a, to show how a board treats a removed quest.
 */
package net.beltaza.quests;

import static net.beltaza.quests.PlayerQuests.BONUS_EARNED;
import static net.beltaza.quests.PlayerQuests.CLAIMED;
import static net.beltaza.quests.PlayerQuests.DONE;
import static net.beltaza.quests.PlayerQuests.OPEN;
import static net.beltaza.quests.QuestType.BREAK;
import static net.beltaza.quests.QuestType.KILL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.beltaza.quests.PlayerQuests.Claim;
import net.beltaza.quests.PlayerQuests.Hit;
import net.beltaza.quests.PlayerQuests.Leftover;
import net.beltaza.quests.PlayerQuests.Rollover;
import net.beltaza.quests.PlayerQuests.SlotView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerQuestsTest {
    /**
     * Period numbers given to every call; the tests use D + 1 as the next daily period and D - 1
     * as a stale one.
     */
    private static final long D = 100;
    private static final long W = 14;
    /**
     * Ends inside the quests map, so pools can append b and a weekly section to it; on its own it
     * is the quests.yml behind without.
     */
    private static final String DAILY = """
            daily:
              slots: [easy, hard]
              quests:
                a: {type: break, targets: [STONE], amount: 5}
            """;
    /** a and b daily in slots 0 and 1, w weekly; {@link #without} lacks b. */
    static QuestPool pool;
    static QuestPool without;

    @BeforeAll
    static void pools(@TempDir Path dir) throws IOException {
        try (TestServer ts = new TestServer(dir, "quests.yml", DAILY + """
                    b: {type: break, targets: [DIRT], amount: 3, difficulty: hard}
                weekly:
                  slots: [any]
                  quests:
                    w: {type: kill, targets: [ZOMBIE], amount: 2}
                """)) {
            pool = ts.plugin.pool();
            // Rewritten after pool is read, so the second load sees only quest a; both pools stay
            // in use after the server closes.
            Files.writeString(ts.data.toPath().resolve("quests.yml"), DAILY);
            without = QuestPool.load(ts.plugin, true);
        }
    }

    /**
     * With slots [easy, hard] and one quest of each difficulty, a always lands in slot 0 and b in
     * slot 1, whatever the seed.
     */
    private static PlayerQuests rolled() {
        PlayerQuests quests = new PlayerQuests("Alex");
        quests.rollover(pool, D, W, new Random(1));
        return quests;
    }

    // Progress is capped at the target and completes once; done slots, other targets and stale periods take nothing.
    @Test
    void progressCapped() {
        PlayerQuests quests = rolled();
        assertEquals(List.of(new Hit(false, 0, "a", 3, 5, false, false)), quests.add(pool, D, W, BREAK, "STONE", 3));
        // Adding 100 more to 3 stops progress at the target of 5 and marks completion; the next
        // add returns nothing because the slot is already done.
        assertEquals(List.of(new Hit(false, 0, "a", 5, 5, true, false)), quests.add(pool, D, W, BREAK, "STONE", 100));
        assertEquals(List.of(), quests.add(pool, D, W, BREAK, "STONE", 1));
        assertEquals(List.of(), quests.add(pool, D, W, BREAK, "GRAVEL", 1));
        // D + 1 is not the period the board was rolled for, so even a valid DIRT target adds
        // nothing.
        assertEquals(List.of(), quests.add(pool, D + 1, W, BREAK, "DIRT", 1));
        assertEquals(List.of(new SlotView("a", 5, 5, DONE), new SlotView("b", 3, 0, OPEN)), quests.view().daily().slots());
        assertEquals(1, quests.view().completed());
    }

    // The bonus comes when every slot still in the pool is done: a removed quest neither blocks it nor advances.
    @Test
    void bonusWithRemovedQuest() {
        PlayerQuests all = rolled();
        assertFalse(all.add(pool, D, W, BREAK, "STONE", 5).get(0).allDone());
        // allDone turns true only when b, the last open slot, is finished.
        assertTrue(all.add(pool, D, W, BREAK, "DIRT", 3).get(0).allDone());
        PlayerQuests gone = rolled();
        // b is not in without, so finishing a alone completes the board and earns the bonus.
        assertTrue(gone.add(without, D, W, BREAK, "STONE", 5).get(0).allDone());
        assertEquals(BONUS_EARNED, gone.view().daily().bonus());
        assertEquals(List.of(), gone.add(without, D, W, BREAK, "DIRT", 3));
    }

    // A claim takes a DONE slot once and a revert gives it back, the bonus likewise; stale periods are refused both ways.
    @Test
    void claimAndRevert() {
        PlayerQuests quests = rolled();
        // Nothing is done yet, so a claim returns null and the bonus is refused.
        assertNull(quests.beginClaim(false, 0, D));
        assertFalse(quests.beginBonus(false, D));
        quests.add(pool, D, W, BREAK, "STONE", 5);
        quests.add(pool, D, W, BREAK, "DIRT", 3);
        assertNull(quests.beginClaim(false, 0, D - 1));
        // Slot 2 lies past the board's two slots and is refused like a stale period.
        assertNull(quests.beginClaim(false, 2, D));
        assertEquals(new Claim("a", 5), quests.beginClaim(false, 0, D));
        assertNull(quests.beginClaim(false, 0, D));
        // The revert with a stale period is ignored, so the slot stays claimed and the next claim
        // fails.
        quests.revertClaim(false, 0, D - 1);
        assertNull(quests.beginClaim(false, 0, D));
        quests.revertClaim(false, 0, D);
        assertEquals(new Claim("a", 5), quests.beginClaim(false, 0, D));

        assertFalse(quests.beginBonus(false, D - 1));
        assertTrue(quests.beginBonus(false, D));
        assertFalse(quests.beginBonus(false, D));
        quests.revertBonus(false, D - 1);
        assertFalse(quests.beginBonus(false, D));
        quests.revertBonus(false, D);
        assertTrue(quests.beginBonus(false, D));
    }

    // A turn reports DONE slots and an EARNED bonus (not claimed or open ones) and rolls only the turned board; first rolls are flagged.
    @Test
    void rolloverLeftovers() {
        PlayerQuests quests = new PlayerQuests("Alex");
        Random random = new Random(2);
        // The first call reports no leftovers and sets all four flags; a second call in the same
        // periods reports nothing.
        assertEquals(new Rollover(List.of(), List.of(), true, true, true, true), quests.rollover(pool, D, W, random));
        assertTrue(quests.rollover(pool, D, W, random).nothing());
        quests.add(pool, D, W, BREAK, "STONE", 5);
        quests.add(pool, D, W, BREAK, "DIRT", 3);
        // b is claimed and w gets 1 of 2, so at the turn only a is still DONE and unclaimed.
        quests.beginClaim(false, 1, D);
        quests.add(pool, D, W, KILL, "ZOMBIE", 1);

        // Only D moves, so the daily board is rolled again with zero progress and no bonus, while
        // w keeps 1/2 because W is unchanged.
        Rollover next = quests.rollover(pool, D + 1, W, random);
        assertEquals(new Rollover(List.of(new Leftover(false, "a", 5)), List.of(false), true, false, false, false), next);
        assertEquals(List.of(new SlotView("a", 5, 0, OPEN), new SlotView("b", 3, 0, OPEN)), quests.view().daily().slots());
        assertEquals(PlayerQuests.BONUS_NONE, quests.view().daily().bonus());
        assertEquals(List.of(new SlotView("w", 2, 1, OPEN)), quests.view().weekly().slots());
    }

    // The saved fields give the same boards back; bad fields fall back without losing the rest.
    @Test
    void fieldsRoundTrip() {
        PlayerQuests quests = rolled();
        quests.add(pool, D, W, BREAK, "STONE", 5);
        quests.add(pool, D, W, BREAK, "DIRT", 2);
        quests.add(pool, D, W, KILL, "ZOMBIE", 2);
        // Claims the weekly slot, whose w has reached 2/2.
        quests.beginClaim(true, 0, W);
        // takeFields hands over the saved map and clears the dirty flag.
        Map<String, String> fields = quests.takeFields();
        assertFalse(quests.dirty());
        assertEquals(quests.view(), PlayerQuests.fromFields(fields, "x").view());

        // Each bad field falls back on its own: state 7 becomes OPEN and keeps progress 5, "lots"
        // becomes 0, target 0 becomes 1 with progress capped to 1 while CLAIMED stays, and -3
        // completions become 0. The name is read from the fields, not taken from the "x" argument.
        Map<String, String> bad = new HashMap<>(fields);
        bad.put("d.0.state", "7");
        bad.put("d.1.progress", "lots");
        bad.put("w.0.target", "0");
        bad.put("completed", "-3");
        PlayerQuests.View back = PlayerQuests.fromFields(bad, "x").view();
        assertEquals(List.of(new SlotView("a", 5, 5, OPEN), new SlotView("b", 3, 0, OPEN)), back.daily().slots());
        assertEquals(List.of(new SlotView("w", 1, 1, CLAIMED)), back.weekly().slots());
        assertEquals(0, back.completed());
        assertEquals("Alex", back.name());
    }
}
