/*
 * Keeps a per-chunk record of where watched materials were placed, so later events can ask whether
 * a block was player-placed. placed and landed add records; broken and cleared remove a block's
 * record and report whether it matched the block's current material; moved carries records along
 * with shifted blocks. Every path first checks the watched name set, then reads or writes the
 * chunk's long array through add, take and remove. watch swaps the set as a whole, and earlier
 * records stay in chunks even if their material stops being watched.
 */
package net.beltaza.quests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Remembers which watched blocks were placed, so breaking one back can be told apart.
 *
 * <p>Every placement of a watched material is written into the chunk's persistent data and
 * removed again when the block goes. The store is one {@code long[]} per chunk, one entry per
 * block:
 *
 * <pre>
 * entry = material.name().hashCode() << 32
 *       | ((y + 2048 & 0xFFF) << 8 | (x & 0xF) << 4 | (z & 0xF))
 * </pre>
 *
 * Positions are unique within the array, so a lookup finds the position and then compares only
 * the material.
 */
final class PlacedBlocks {

  /**
   * Namespaced to the plugin under "placed"; each chunk holds at most one array under this key.
   */
  private final NamespacedKey key;

  /** The watched materials' names; a non-watched block costs one set lookup and nothing else. */
  private volatile Set<String> watched = Set.of();

  PlacedBlocks(Plugin plugin) {
    this.key = new NamespacedKey(plugin, "placed");
  }

  /** Replaces what {@link #watches} answers: every watched material's name. */
  void watch(Set<String> names) {
    // The field is volatile, so a newly assigned set becomes visible to reads on other threads.
    watched = names;
  }

  /** {@code true} for a material whose placements are recorded. */
  boolean watches(Material material) {
    return watched.contains(material.name());
  }

  /** The low 20 bits of a block location: four bits each for {@code x} and {@code z}, twelve for {@code y}. */
  private static int position(Block block) {
    // Adding 2048 maps heights -2048..2047 into 12 unsigned bits. Example: y = -64, x = -1, z = 3
    // gives 1984 << 8 = 0x7C000, 15 << 4 = 0xF0 and 3, so 0x7C0F3.
    return ((block.getY() + 2048 & 0xFFF) << 8)
        | ((block.getX() & 0xF) << 4)
        | (block.getZ() & 0xF);
  }

  /** The stored entry for a block position that should hold {@code material}. */
  private static long entry(Block block, Material material) {
    // The low 32 bits hold the position and the high 32 bits the name hash, so (int) entry
    // recovers the position and entry >>> 32 recovers the hash.
    return (((long) material.name().hashCode()) << 32) | (position(block) & 0xFFFFFFFFL);
  }

  /** Remembers a placement of a watched material. */
  void placed(Block block) {
    Material material = block.getType();
    if (watches(material)) {
      add(block, material);
    }
  }

  /** Records {@code material} at the block's position, replacing an entry already there. */
  private void add(Block block, Material material) {
    PersistentDataContainer data = block.getChunk().getPersistentDataContainer();
    long[] entries = data.get(key, PersistentDataType.LONG_ARRAY);
    int position = position(block);
    long entry = entry(block, material);
    // No array yet, so this is the chunk's first record.
    if (entries == null) {
      data.set(key, PersistentDataType.LONG_ARRAY, new long[] {entry});
      return;
    }
    for (int i = 0; i < entries.length; i++) {
      if ((int) entries[i] == position) {
        // the position already has an entry: overwrite in place
        entries[i] = entry;
        data.set(key, PersistentDataType.LONG_ARRAY, entries);
        return;
      }
    }
    // A new position is appended by storing a copy that is one entry longer.
    long[] grown = Arrays.copyOf(entries, entries.length + 1);
    grown[entries.length] = entry;
    data.set(key, PersistentDataType.LONG_ARRAY, grown);
  }

  /** Forgets a block's record, reporting whether the block is the type that was recorded. */
  boolean broken(Block block) {
    Material material = block.getType();
    // The type is read from the block, so the block must still show its material when this is
    // called.
    if (!watches(material)) {
      return false;
    }
    return take(block, material);
  }

  /** Removes {@code block}'s entry, reporting whether it was recorded as {@code material}. */
  private boolean take(Block block, Material material) {
    PersistentDataContainer data = block.getChunk().getPersistentDataContainer();
    long[] entries = data.get(key, PersistentDataType.LONG_ARRAY);
    if (entries == null) {
      return false;
    }
    int position = position(block);
    for (int i = 0; i < entries.length; i++) {
      // positions are unique, so the first match is the only one: test the material only on a hit
      if ((int) entries[i] == position) {
        boolean recorded = (int) (entries[i] >>> 32) == material.name().hashCode();
        // The entry is removed whatever material it records, so a stale record at this position
        // never outlives the block.
        remove(data, entries, i);
        return recorded;
      }
    }
    return false;
  }

  /** Removes one entry, deleting the key itself when it was the only one. */
  private void remove(PersistentDataContainer data, long[] entries, int index) {
    if (entries.length == 1) {
      data.remove(key);
      return;
    }
    long[] shrunk = new long[entries.length - 1];
    // The two copies splice around index: for length 4 and index 1, element 0 is kept, then
    // elements 2..3 shift into 1..2.
    System.arraycopy(entries, 0, shrunk, 0, index);
    System.arraycopy(entries, index + 1, shrunk, index, entries.length - index - 1);
    data.set(key, PersistentDataType.LONG_ARRAY, shrunk);
  }

  /** Forgets a watched block that went away without being broken. */
  boolean cleared(Block block) {
    // Does the same lookup and removal as broken; the result tells whether the recorded material
    // matched.
    Material material = block.getType();
    if (!watches(material)) {
      return false;
    }
    return take(block, material);
  }

  /**
   * Moves the records of blocks shifted one step towards {@code face}. Every record is lifted
   * before any is written back, so a destination that is also another block's origin keeps
   * the moved record.
   */
  void moved(List<Block> sources, BlockFace face) {
    // The two lists run in parallel: destinations.get(i) receives recorded.get(i).
    List<Block> destinations = new ArrayList<>();
    List<Material> recorded = new ArrayList<>();
    for (Block source : sources) {
      Material material = source.getType();
      // Only sources whose record matched are carried over. take removes the source entry either
      // way, so a mismatched record is dropped rather than moved.
      if (watches(material) && take(source, material)) {
        destinations.add(source.getRelative(face));
        recorded.add(material);
      }
    }
    for (int i = 0; i < destinations.size(); i++) {
      add(destinations.get(i), recorded.get(i));
    }
  }

  /** Records a block that landed at {@code block} as {@code as}, when that material is watched. */
  void landed(Block block, Material as) {
    // The material comes from the caller, not from the block, so the block's current type is never
    // consulted.
    if (watches(as)) {
      add(block, as);
    }
  }
}
