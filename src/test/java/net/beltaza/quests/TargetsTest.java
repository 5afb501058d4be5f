/*
 * Tests Targets.read, which turns configured names and #tags into a matcher for one
 * QuestType.Kind. A tag expands to its members, unknown entries are dropped, and each kind accepts
 * only fitting materials or entity types. A server is created once before all tests, with its
 * output discarded.
 */
package net.beltaza.quests;

import static net.beltaza.quests.QuestType.Kind.BLOCK;
import static net.beltaza.quests.QuestType.Kind.ENTITY;
import static net.beltaza.quests.QuestType.Kind.ITEM;
import static net.beltaza.quests.QuestType.Kind.NONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.server.StandInServer;

class TargetsTest {
    /**
     * Parent handlers are switched off below, so anything Targets logs here reaches no console.
     */
    private static final Logger QUIET = Logger.getAnonymousLogger();

    @BeforeAll
    static void server(@TempDir Path dir) {
        QUIET.setUseParentHandlers(false);
        // Created only for its side effects; the instance is not kept.
        new StandInServer(dir.toFile(), new PrintStream(OutputStream.nullOutputStream()));
    }

    private static Targets read(QuestType.Kind kind, String... entries) {
        return Targets.read(List.of(entries), kind, "test", QUIET);
    }

    // A tag stands for its members, in any case and with or without the minecraft: namespace.
    @Test
    void tags() {
        Targets logs = read(BLOCK, "#Logs");
        assertTrue(logs.matches("OAK_LOG") && logs.matches("STRIPPED_SPRUCE_LOG"));
        assertFalse(logs.matches("STONE") || logs.matches("OAK_LEAVES"));
        assertTrue(read(ENTITY, "#minecraft:skeletons").matches("STRAY"));
        assertTrue(read(ITEM, "#fishes").matches("COOKED_COD"));
    }

    // Unknown names and tags are skipped; with nothing left a quest matches nothing, while no list at all matches everything.
    @Test
    void unknownNames() {
        // Entries are trimmed, case is ignored and duplicates collapse, so " stone " and STONE
        // give the single name STONE, while NOPE and #nope are dropped.
        assertEquals(Set.of("STONE"), read(BLOCK, " stone ", "NOPE", "#nope", "STONE").names());
        // #a:b:c has two colons and so is no valid key.
        Targets none = read(BLOCK, "NOPE", "#nope", "#a:b:c");
        // With every entry unknown, any() is false and nothing matches, not even null or an empty
        // name, yet first() still returns the first raw entry, NOPE.
        assertFalse(none.any());
        assertFalse(none.matches("STONE") || none.matches(null) || none.matches(""));
        assertEquals("NOPE", none.first());
        // An empty list is the opposite case and matches any name.
        assertTrue(Targets.read(List.of(), BLOCK, "test", QUIET).matches("STONE"));
        assertTrue(read(NONE, "STONE").any());
    }

    // Each kind takes only its own: blocks, items with an item form, living entity types.
    @Test
    void kinds() {
        // DIAMOND is item only and AIR is refused as a block target; CARROTS is block only, so the
        // item kind needs CARROT.
        assertFalse(read(BLOCK, "DIAMOND").matches("DIAMOND"));
        assertFalse(read(BLOCK, "AIR").matches("AIR"));
        assertFalse(read(ITEM, "CARROTS").matches("CARROTS"));
        assertTrue(read(ITEM, "carrot").matches("CARROT"));
        // ARROW and STONE fail as entity targets, while the minecraft: prefix and lower case are
        // accepted.
        assertFalse(read(ENTITY, "ARROW").matches("ARROW"));
        assertFalse(read(ENTITY, "STONE").matches("STONE"));
        assertTrue(read(ENTITY, "minecraft:zombie").matches("ZOMBIE"));
        assertTrue(read(BLOCK, "minecraft:oak_log").matches("OAK_LOG"));
    }
}
