/*
 * Round-trip tests of QuestStore over a YAML file in a temporary server folder. One store saves
 * one record at once, leaves another only cached, and writes the cached one on shutdown; a second
 * store over the same file must then load both with equal views. A second test resets boards of an
 * offline record, found by name or by UUID, and checks that only the chosen boards are emptied.
 * Store callbacks become blocking calls with a five-second limit, and each test uses its own file,
 * so records from one test never reach the other.
 */
package net.beltaza.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.beltaza.quests.lib.storage.StorageFactory;

import org.bukkit.configuration.MemoryConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageTest {
    private static final UUID ALEX = UUID.randomUUID();
    private static final UUID BEA = UUID.randomUUID();
    @TempDir
    static Path dir;
    static TestServer ts;

    @BeforeAll
    static void start() throws Exception {
        // Writes quests.yml with one daily quest, break 2 STONE, and one weekly quest, kill 3
        // ZOMBIE; played() makes progress against both.
        ts = new TestServer(dir, "quests.yml", """
                daily: {slots: [any], quests: {a: {type: break, targets: [STONE], amount: 2}}}
                weekly: {slots: [any], quests: {w: {type: kill, targets: [ZOMBIE], amount: 3}}}
                """);
    }

    @AfterAll
    static void stop() {
        ts.close();
    }

    /**
     * Builds a store whose backend StorageFactory.baue picks from a section that names only the
     * file. The file ends up in the plugin's data folder, which the check on ts.data relies on.
     */
    private static QuestStore store(String file) {
        MemoryConfiguration section = new MemoryConfiguration();
        section.set("file", file);
        return new QuestStore(ts.plugin, StorageFactory.baue(ts.plugin, section));
    }

    /**
     * Turns a callback-style store method into a blocking call. The method receives a consumer
     * that completes the future, and get throws after five seconds if the callback never fires, so
     * the test fails instead of hanging.
     */
    private static <T> T await(Consumer<Consumer<T>> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        call.accept(result::complete);
        return result.get(5, TimeUnit.SECONDS);
    }

    /** A loaded player with rolled boards and some progress, kept in the store's cache. */
    private static PlayerQuests played(QuestStore store, UUID id, String name) throws Exception {
        store.joined(id);
        PlayerQuests quests = await(c -> store.load(id, name, c));
        // Rollover with a fixed seed fills the boards. The add calls then record 2 STONE breaks,
        // which reach the daily amount of 2, and 1 of the 3 zombie kills.
        quests.rollover(ts.plugin.pool(), 100, 14, new Random(1));
        quests.add(ts.plugin.pool(), 100, 14, QuestType.BREAK, "STONE", 2);
        quests.add(ts.plugin.pool(), 100, 14, QuestType.KILL, "ZOMBIE", 1);
        return quests;
    }

    // A saved record is flushed to the file; cached ones are written on shutdown; a restarted store reads both back.
    @Test
    void writtenAndReadBack() throws Exception {
        QuestStore one = store("round.yml");
        PlayerQuests alex = played(one, ALEX, "Alex");
        one.saveNow(ALEX, alex);
        // The name lookup ignores case: ALEX finds the record loaded as Alex.
        UUID found = await(c -> one.findByName("ALEX", c));
        assertEquals(ALEX, found);
        // This runs right after saveNow and the lookup, before shutdown, so the record in the file
        // cannot have come from shutdown.
        assertTrue(Files.readString(ts.data.toPath().resolve("round.yml")).contains(ALEX.toString()));
        PlayerQuests bea = played(one, BEA, "Bea");
        // Bea is never saved explicitly, so only shutdown can put her record into the file.
        one.shutdown();

        QuestStore two = store("round.yml");
        PlayerQuests alexBack = await(c -> two.load(ALEX, "Alex", c));
        PlayerQuests beaBack = await(c -> two.load(BEA, "Bea", c));
        assertEquals(alex.view(), alexBack.view());
        assertEquals(bea.view(), beaBack.view());
        two.shutdown();
    }

    // An offline reset by name or UUID clears just the chosen boards of the stored record; unknown names and UUIDs are said so.
    @Test
    void resetOffline() throws Exception {
        QuestStore store = store("reset.yml");
        PlayerQuests.View before = played(store, ALEX, "Alex").view();
        store.quit(ALEX);
        UUID found = await(c -> store.findByName("alex", c));
        // true, false clears only the daily board; the weekly board and the completed list must
        // stay as before.
        boolean reset = await(c -> store.resetOffline(found, true, false, c));
        PlayerQuests daily = await(c -> store.load(ALEX, "Alex", c));
        assertTrue(reset);
        assertEquals(new PlayerQuests.View("Alex", PlayerQuests.BoardView.EMPTY, before.weekly(), before.completed()), daily.view());

        // The second reset clears the weekly board as well; the completed list still survives.
        reset = await(c -> store.resetOffline(ALEX, false, true, c));
        PlayerQuests both = await(c -> store.load(ALEX, "Alex", c));
        assertTrue(reset);
        assertEquals(new PlayerQuests.View("Alex", PlayerQuests.BoardView.EMPTY, PlayerQuests.BoardView.EMPTY, before.completed()),
                both.view());

        UUID nobody = await(c -> store.findByName("nobody", c));
        // An unknown name gives null rather than an error, and an unknown UUID gives false.
        boolean unknown = await(c -> store.resetOffline(UUID.randomUUID(), true, true, c));
        assertNull(nobody);
        assertFalse(unknown);
        store.shutdown();
    }
}
