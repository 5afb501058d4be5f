// Stand-in server for running SKQuests: a world of blocks (with block data) and chunks.
package stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

/** Blocks made on first look (air), one object per position; chunks holding persistent data. */
final class SWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Map<String, SBlock> blocks = new ConcurrentHashMap<>();
    private final Map<String, Chunk> chunks = new ConcurrentHashMap<>();

    SWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Every block starts as air: this world has no terrain, unlike a generated one.
     */
    @Override
    public SBlock getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new SBlock(this, x, y, z));
    }

    /** Prints the drop as {@code [drop NAME] ITEM at x y z}, NAME the player standing there. */
    @Override
    public Item dropItemNaturally(Location at, ItemStack stack) {
        String who = server.online.stream().filter(p -> p.at == at).map(SPlayer::getName).findFirst().orElse(name);
        server.print("[drop " + who + "] " + SInventory.describe(stack) + " at " + (int) at.getX() + " " + (int) at.getY() + " " + (int) at.getZ());
        return new SEntity.Drop(at, stack.clone());
    }

    /** A block position of a world. */
    static final class SBlock implements Block {
        private final SWorld world;
        private final int x;
        private final int y;
        private final int z;
        private volatile Data data = Data.of(Material.AIR, false);

        SBlock(SWorld world, int x, int y, int z) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() {
            return data.getMaterial();
        }

        /** Fresh block data of the material; crops at age 0 as the game plants them. */
        @Override
        public void setType(Material type) {
            data = Data.of(type, false);
        }

        @Override
        public BlockData getBlockData() {
            return data.clone();
        }

        void setBlockData(BlockData data) {
            this.data = ((Data) data).clone();
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Chunk getChunk() {
            PersistentDataContainer fresh = new PersistentDataContainer();
            return world.chunks.computeIfAbsent((x >> 4) + "," + (z >> 4), k -> () -> fresh);
        }

        @Override
        public Block getRelative(BlockFace face) {
            return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }
    }

    /** Block data: the material; crops have an age. */
    static class Data implements BlockData, Cloneable {
        private final Material type;

        Data(Material type) {
            this.type = type;
        }

        /** Fresh data of a material; {@code ripe} puts a crop at its maximum age. */
        static Data of(Material type, boolean ripe) {
            // Only these crops get an age, with their vanilla maxima; other ageable blocks such as
            // melon or pumpkin stems, sugar cane or cactus get plain data without Ageable, unlike
            // Bukkit.
            int max = switch (type.name()) {
                case "WHEAT", "CARROTS", "POTATOES" -> 7;
                case "BEETROOTS", "NETHER_WART", "SWEET_BERRY_BUSH" -> 3;
                case "COCOA" -> 2;
                default -> 0;
            };
            return max > 0 ? new Age(type, max, ripe ? max : 0) : new Data(type);
        }

        @Override
        public Material getMaterial() {
            return type;
        }

        @Override
        public Data clone() {
            try {
                return (Data) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static final class Age extends Data implements Ageable {
        private final int max;
        private int age;

        Age(Material type, int max, int age) {
            super(type);
            this.max = max;
            this.age = age;
        }

        @Override
        public int getAge() {
            return age;
        }

        @Override
        public void setAge(int age) {
            if (age < 0 || age > max) throw new IllegalArgumentException("age " + age + " is not in 0.." + max);
            this.age = age;
        }

        @Override
        public int getMaximumAge() {
            return max;
        }
    }
}
