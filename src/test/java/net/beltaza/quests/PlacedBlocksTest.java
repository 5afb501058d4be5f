/*
 * Checks that blocks placed by a player are marked, so that breaking them does not count toward a
 * break quest, and that the marks follow the blocks when pistons, falling and explosions move or
 * remove them. The class starts one server with a single daily quest of 1000 STONE or SAND, so no
 * break in these tests finishes it, and player A joins once. The tests fire Bukkit events straight
 * through the plugin manager and set block types by hand so the world matches each event. counted
 * then breaks blocks and takes an action bar line as proof that a break counted. Each test works
 * on its own z row, since all of them share A's world.
 */
package net.beltaza.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.FallingBlock;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlacedBlocksTest {
    @TempDir
    static Path dir;
    static TestServer ts;

    @BeforeAll
    static void start() throws IOException {
        ts = new TestServer(dir, "quests.yml", """
                daily:
                  slots: [any]
                  quests:
                    dig: {type: break, targets: [STONE, SAND], amount: 1000}
                """);
        ts.run("join A");
    }

    @AfterAll
    static void stop() {
        ts.close();
    }

    /** The world's block at a position. */
    private static Block block(int x, int y, int z) {
        return ts.server.player("A").getWorld().getBlockAt(x, y, z);
    }

    /**
     * Builds a dynamic proxy of an interface in which only the named method returns answer and
     * every other method returns null, so an event can be handed a Block, Directional or
     * FallingBlock with just one method answered.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, String method, Object answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (self, called, args) -> called.getName().equals(method) ? answer : null);
    }

    private static void call(Event event) {
        ts.server.getPluginManager().callEvent(event);
    }

    /** Which of these breaks counted, as "x y z" marks of the counted ones. */
    private static String counted(String material, String... positions) {
        StringBuilder out = new StringBuilder();
        for (String at : positions) {
            // A break counts when the command's output has an action bar line for A; hits are
            // appended as "[x y z]" in the order they were given.
            if (ts.run("break A " + material + " " + at).contains("[actionbar A]")) out.append('[').append(at).append(']');
        }
        return out.toString();
    }

    // A placed block is not counted when broken, but its mark goes with it: the next block there counts.
    @Test
    void placedThenBroken() {
        ts.run("place A STONE 0 64 0", "place A DIRT 1 64 0");
        // The first break of the placed stone does not count and clears the mark, so the second
        // break at the same spot counts: one "[0 64 0]".
        assertEquals("[0 64 0]", counted("STONE", "0 64 0", "0 64 0"));
    }

    // Pushed and pulled blocks take their marks along, also onto another moved block's origin.
    @Test
    void pistons() {
        ts.run("place A STONE 1 64 5", "place A STONE 2 64 5");
        Block piston = block(0, 64, 5);
        piston.setType(Material.PISTON);
        // Extending east moves the marked blocks from x=1 and x=2 to x=2 and x=3, and the piston
        // head then fills x=1.
        call(new BlockPistonExtendEvent(piston, List.of(block(1, 64, 5), block(2, 64, 5)), BlockFace.EAST));
        block(1, 64, 5).setType(Material.PISTON_HEAD);
        block(3, 64, 5).setType(Material.STONE);
        Block sticky = proxy(Block.class, "getBlockData", proxy(Directional.class, "getFacing", BlockFace.EAST));
        // The sticky retract pulls the block at x=2 back west to x=1, so its mark moves onto the
        // origin of the block that was pushed on to x=3.
        call(new BlockPistonRetractEvent(sticky, List.of(block(2, 64, 5)), BlockFace.WEST));
        block(2, 64, 5).setType(Material.AIR);
        block(1, 64, 5).setType(Material.STONE);
        // Trace: x=1 holds the mark pulled back and does not count, x=2 has lost its mark and
        // counts, and x=3 holds the mark pushed from x=2 and does not count.
        assertEquals("[2 64 5]", counted("STONE", "1 64 5", "2 64 5", "3 64 5"));
    }

    // A placed block that falls keeps its mark where it lands; a natural one stays unmarked.
    @Test
    void fallingBlocks() {
        ts.run("place A SAND 0 70 9");
        block(1, 70, 9).setType(Material.SAND);
        for (int x = 0; x < 2; x++) {
            // A fresh PersistentDataContainer for each fall gives the falling entity a place to
            // carry a mark from the block it leaves to the block it lands on.
            FallingBlock falling = proxy(FallingBlock.class, "getPersistentDataContainer", new PersistentDataContainer());
            call(new EntityChangeBlockEvent(falling, block(x, 70, 9), (BlockData) () -> Material.AIR));
            block(x, 70, 9).setType(Material.AIR);
            call(new EntityChangeBlockEvent(falling, block(x, 64, 9), (BlockData) () -> Material.SAND));
            block(x, 64, 9).setType(Material.SAND);
        }
        // Trace: the placed sand at x=0 lands marked at y=64 and does not count; its start at y=70
        // is unmarked and counts; the natural sand at x=1 lands unmarked and counts.
        assertEquals("[0 70 9][1 64 9]", counted("SAND", "0 64 9", "0 70 9", "1 64 9"));
    }

    // Blocks blown up by an entity or a block lose their marks.
    @Test
    void explosions() {
        ts.run("place A STONE 0 64 12", "place A STONE 1 64 12", "place A STONE 2 64 12");
        // The exploding entity is null; only the blocks listed as blown up lose their marks.
        call(new EntityExplodeEvent(null, List.of(block(0, 64, 12))));
        call(new BlockExplodeEvent(block(5, 64, 12), List.of(block(1, 64, 12))));
        // The stone at x=2 was placed but not in either explosion, so it stays marked and does not
        // count.
        assertEquals("[0 64 12][1 64 12]", counted("STONE", "0 64 12", "1 64 12", "2 64 12"));
    }
}
