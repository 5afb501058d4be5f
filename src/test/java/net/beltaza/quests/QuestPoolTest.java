/*
 * Tests loading and rolling of QuestPool on daily sections written into the quests.yml of one
 * shared server. load overwrites the file and reloads it with the given sell flag, so each test
 * sees only its own section, and ids reduces a roll to its quest ids in slot order. The tests
 * cover how amounts are parsed, how slots are matched by difficulty, weighted draws without
 * repeats, and which quests loading skips or watches.
 */
package net.beltaza.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QuestPoolTest {
    @TempDir
    static Path dir;
    static TestServer ts;

    @BeforeAll
    static void start() throws IOException {
        ts = new TestServer(dir);
    }

    @AfterAll
    static void stop() {
        ts.close();
    }

    /** The pool of a quests.yml with this daily section. */
    private static QuestPool load(boolean sell, String daily) throws IOException {
        // Prefixes "daily:\n", so each test's text begins at slot level with two spaces of indent.
        Files.writeString(ts.data.toPath().resolve("quests.yml"), "daily:\n" + daily);
        return QuestPool.load(ts.plugin, sell);
    }

    private static List<String> ids(List<QuestPool.Rolled> rolled) {
        return rolled.stream().map(QuestPool.Rolled::id).toList();
    }

    // Ranges, fixed and reversed amounts are read; bad and non-positive ones skip the quest; rolls stay in min..max.
    @Test
    void amounts() throws IOException {
        // Weight 0 keeps the three parsed quests out of every roll, so only pair is drawn and the
        // 200 rolls test its 2-3 range alone.
        QuestPool pool = load(true, """
                  slots: [any]
                  quests:
                    range: {type: walk, amount: '32-64', weight: 0}
                    fixed: {type: walk, amount: 16, weight: 0}
                    reversed: {type: walk, amount: '64-32', weight: 0}
                    word: {type: walk, amount: lots}
                    zero: {type: walk, amount: 0}
                    low: {type: walk, amount: '0-5'}
                    open: {type: walk, amount: '5-'}
                    pair: {type: walk, amount: '2-3'}
                """);
        for (String id : List.of("range", "fixed", "reversed")) {
            QuestDef def = pool.get(id);
            // The reversed '64-32' is read the same as '32-64'.
            assertEquals(id.equals("fixed") ? List.of(16L, 16L) : List.of(32L, 64L), List.of(def.min(), def.max()), id);
        }
        // Skipped: a word, zero, a range starting at 0, and a range with no upper end.
        for (String bad : List.of("word", "zero", "low", "open")) assertNull(pool.get(bad), bad);
        Set<Long> targets = new HashSet<>();
        Random random = new Random(3);
        // Over 200 seeded rolls both 2 and 3 appear and nothing else, so both ends of the range
        // are included.
        for (int i = 0; i < 200; i++) targets.add(pool.roll(false, random).get(0).target());
        assertEquals(Set.of(2L, 3L), targets);
    }

    // A slot takes its difficulty while one is left, otherwise any remaining quest.
    @Test
    void slotsByDifficulty() throws IOException {
        // Difficulty names are matched without regard to case (Easy, EASY, hard); e1, which has no
        // difficulty, is accepted in the easy slot.
        QuestPool pool = load(true, """
                  slots: [Easy, hard, hard, medium]
                  quests:
                    e1: {type: walk, amount: 1}
                    e2: {type: walk, amount: 1, difficulty: EASY}
                    h1: {type: walk, amount: 1, difficulty: hard}
                    m1: {type: walk, amount: 1, difficulty: medium, weight: 1000}
                """);
        Random random = new Random(5);
        for (int i = 0; i < 50; i++) {
            List<String> ids = ids(pool.roll(false, random));
            assertTrue(Set.of("e1", "e2").contains(ids.get(0)), ids.toString());
            // Slot 1 takes h1, the only hard quest. Slot 2 then has no hard quest left and takes
            // any remaining one, so all four ids differ.
            assertEquals("h1", ids.get(1));
            assertEquals(4, new HashSet<>(ids).size(), ids.toString());
        }
        // This section has no weekly board, so a weekly roll is empty.
        assertEquals(List.of(), pool.roll(true, random));
    }

    // The weighted roll never repeats an id, never draws weight 0 (leaving a slot empty), and favours the heavier quest.
    @Test
    void weightedRoll() throws IOException {
        // Three any slots against three quests: never, with weight 0, is never drawn, so the third
        // slot stays empty and each roll holds two ids.
        QuestPool pool = load(true, """
                  slots: [any, any, any]
                  quests:
                    light: {type: walk, amount: 1, weight: 1}
                    heavy: {type: walk, amount: 1, weight: 99}
                    never: {type: walk, amount: 1, weight: 0}
                """);
        Random random = new Random(9);
        int heavyFirst = 0;
        for (int i = 0; i < 1000; i++) {
            List<String> ids = ids(pool.roll(false, random));
            assertEquals(Set.of("light", "heavy"), Set.copyOf(ids));
            assertEquals(2, ids.size());
            if (ids.get(0).equals("heavy")) heavyFirst++;
        }
        // With weights 99 to 1 the first draw is heavy about 99% of the time; 950 out of 1000
        // leaves room for seed variance.
        assertTrue(heavyFirst > 950, "heavy first " + heavyFirst + " of 1000");
    }

    // A break quest without targets is skipped, sell quests only load with SKSell, crops are not watched.
    @Test
    void skippedQuests() throws IOException {
        // The '#logs' entry expands to log blocks such as OAK_LOG, while WHEAT, a crop, stays out
        // of the watched blocks.
        String yml = """
                  slots: [any]
                  quests:
                    bare: {type: break, amount: 1}
                    logs: {type: break, targets: ['#logs', WHEAT], amount: 1}
                    sold: {type: sell, targets: [WHEAT], amount: 1}
                """;
        // Loaded with the sell flag off, the sell quest is dropped and uses(SELL) is false; bare
        // is dropped whatever the flag.
        QuestPool without = load(false, yml);
        assertNull(without.get("bare"));
        assertNull(without.get("sold"));
        assertFalse(without.uses(QuestType.SELL));
        assertTrue(without.watchedBlocks().contains("OAK_LOG"));
        assertFalse(without.watchedBlocks().contains("WHEAT"));
        QuestPool with = load(true, yml);
        assertNotNull(with.get("sold"));
        assertTrue(with.uses(QuestType.SELL));
    }
}
