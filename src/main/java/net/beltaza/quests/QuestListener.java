/*
 * Turns Bukkit events, at MONITOR priority, into plugin.count calls keyed by quest type and
 * material or entity name. A PlacedBlocks tracker is kept in step through placing, pistons,
 * falling blocks and explosions, so breaking a player-placed block does not count, except for
 * crops. Mobs spawned for an ignored reason are tagged in persistent data, so killing them does
 * not count. Per-player maps hold a cooldown on player kills, one pending craft check per material
 * and the last furnace take. Only the last two are cleared on quit.
 */
package net.beltaza.quests;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.quests.lib.platform.Scheduler;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Statistic;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.persistence.PersistentDataType;

/** Turns Bukkit events into counted progress. */
final class QuestListener implements Listener {

    private final QuestsPlugin plugin;
    private final PlacedBlocks placed;
    /**
     * Set on entities whose deaths must not count.
     */
    private final NamespacedKey uncounted;
    /**
     * Set on a falling block entity whose source block was marked as placed.
     */
    private final NamespacedKey fallingPlaced;

    /** killer -> (victim -> time of the last counted kill). */
    private final Map<UUID, Map<UUID, Long>> kills = new ConcurrentHashMap<>();

    /**
     * Per player, {@code material -> craft statistic at click} while a delayed check is pending, so at most
     * one check per material is outstanding.
     */
    private final Map<UUID, Map<Material, Integer>> crafting = new ConcurrentHashMap<>();

    /** Last furnace take per player, to drop an identical take within the same tick. */
    private final Map<UUID, String> lastTake = new ConcurrentHashMap<>();

    QuestListener(QuestsPlugin plugin, PlacedBlocks placed) {
        this.plugin = plugin;
        this.placed = placed;
        this.uncounted = new NamespacedKey(plugin, "uncounted");
        this.fallingPlaced = new NamespacedKey(plugin, "placed-falling");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Material type = block.getType();
        // Called for every break, crops included, so the tracker learns of each broken block
        // before the checks below can return.
        boolean wasPlaced = placed.broken(block);

        // Crops count even when placed, unless only grown crops count and this one is not ripe.
        // Any other block counts only when it was not placed by a player.
        if (QuestPool.Crops.is(type.name())) {
            if (plugin.cropsOnlyGrown() && !ripe(block.getBlockData())) return;
        } else if (wasPlaced) {
            return;
        }
        // One unit of progress per block, keyed by the material name.
        plugin.count(event.getPlayer(), QuestType.BREAK, type.name(), 1);
    }

    /** Ripe when at maximum age; anything without an age property is always ripe. */
    private static boolean ripe(BlockData data) {
        // With a maximum age of 7, wheat at age 7 is ripe and wheat at age 3 is not.
        return !(data instanceof Ageable age) || age.getAge() >= age.getMaximumAge();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // Recorded for every block type, so a later break can tell it was placed.
        placed.placed(event.getBlockPlaced());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPistonOut(BlockPistonExtendEvent event) {
        BlockFace direction = facing(event.getBlock(), event.getDirection());
        // The pushed blocks and the direction are passed to the tracker so their marks move with
        // them.
        placed.moved(event.getBlocks(), direction);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPistonIn(BlockPistonRetractEvent event) {
        // Retracted blocks move back toward the piston, opposite to the way it faces.
        BlockFace direction = facing(event.getBlock(), event.getDirection().getOppositeFace());
        placed.moved(event.getBlocks(), direction.getOppositeFace());
    }

    /** The direction the piston faces, or {@code fallback} when its block data is not directional. */
    private static BlockFace facing(Block piston, BlockFace fallback) {
        return piston.getBlockData() instanceof Directional dir ? dir.getFacing() : fallback;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFall(EntityChangeBlockEvent event) {
        // A block starting to fall carries its placed mark with it, and hands it back where it lands.
        if (event.getEntity() instanceof FallingBlock falling) {
            // Turning into air means the block is leaving its spot to fall. cleared returns
            // whether it was marked, and only then is the entity tagged.
            if (event.getTo().isAir()) {
                if (placed.cleared(event.getBlock())) {
                    falling.getPersistentDataContainer().set(fallingPlaced, PersistentDataType.BYTE, (byte) 1);
                }
            } else if (falling.getPersistentDataContainer().has(fallingPlaced, PersistentDataType.BYTE)) {
                // A tagged falling block marks the spot where it lands.
                placed.landed(event.getBlock(), event.getTo());
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onExplode(EntityExplodeEvent event) {
        // Blown-up blocks only lose their marks; explosions never count as progress.
        clear(event.blockList());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        clear(event.blockList());
    }

    private void clear(List<Block> blocks) {
        for (Block block : blocks) placed.cleared(block);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent event) {
        // Spawn reasons are compared by enum name against the configured set.
        if (plugin.ignoredSpawnReasons().contains(event.getSpawnReason().name())) {
            event.getEntity().getPersistentDataContainer().set(uncounted, PersistentDataType.BYTE, (byte) 1);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(EntityDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Player victims are handled by onPlayerKill.
        if (victim instanceof Player) return;
        Player killer = victim.getKiller();
        if (killer == null) return;
        // Tagged by onSpawn when the spawn reason is ignored.
        if (victim.getPersistentDataContainer().has(uncounted, PersistentDataType.BYTE)) return;
        plugin.count(killer, QuestType.KILL, victim.getType().name(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerKill(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        if (killer == null || killer.getUniqueId().equals(victim.getUniqueId())) return;

        long now = System.currentTimeMillis();
        long cooldown = plugin.killCooldownMillis();
        Map<UUID, Long> recent = kills.computeIfAbsent(killer.getUniqueId(), id -> new ConcurrentHashMap<>());
        // Stale entries are pruned on each kill, so the map holds only victims inside the
        // cooldown. With a zero cooldown everything is pruned and the check below is skipped.
        recent.values().removeIf(seen -> now - seen >= cooldown);
        Long previous = recent.get(victim.getUniqueId());
        // With a 60000 ms cooldown, a repeat kill after 30000 ms is ignored without refreshing the
        // stored time, so the kill at 60000 ms counts.
        if (cooldown > 0L && previous != null && now - previous < cooldown) return;
        recent.put(victim.getUniqueId(), now);

        // No target name is passed, so any player victim counts.
        plugin.count(killer, QuestType.KILL_PLAYER, null, 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFish(PlayerFishEvent event) {
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;
        if (!(event.getCaught() instanceof Item caught)) return;
        ItemStack catchStack = caught.getItemStack();
        // Counts at least one even if the stack reports an amount of zero.
        plugin.count(event.getPlayer(), QuestType.FISH, catchStack.getType().name(), Math.max(1, catchStack.getAmount()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Recipe recipe = event.getRecipe();
        Material material = recipe.getResult().getType();
        if (material.isAir()) return;

        // Read the craft statistic now and credit the difference once the craft has gone through.
        // getStatistic may throw for some materials.
        int before;
        try {
            before = player.getStatistic(Statistic.CRAFT_ITEM, material);
        } catch (RuntimeException ignored) {
            return;
        }
        Map<Material, Integer> inflight = crafting.computeIfAbsent(player.getUniqueId(), id -> new ConcurrentHashMap<>());
        // A second click for the same material while a check is pending returns here; the pending
        // check's statistic difference also covers that click.
        if (inflight.putIfAbsent(material, before) != null) return;
        // If scheduling fails, drop the pending entry so later crafts of this material still count.
        try {
            // Runs on the player's entity scheduler after the craft has applied. A statistic of 40
            // before and 52 after counts 12, and a craft that produced nothing counts 0.
            Scheduler.atEntity(plugin, player, () -> {
                Integer start = inflight.remove(material);
                // The entry is removed before the online check, so a player who left does not
                // block later checks for that material.
                if (start == null || !player.isOnline()) return;
                int delta = player.getStatistic(Statistic.CRAFT_ITEM, material) - start;
                plugin.count(player, QuestType.CRAFT, material.name(), delta);
            });
        } catch (RuntimeException ignored) {
            inflight.remove(material);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onSmelt(FurnaceExtractEvent event) {
        Player player = event.getPlayer();
        Block furnace = event.getBlock();
        // An identical take from the same furnace by the same player within one tick counts once.
        String signature = furnace.getWorld().getName() + ":"
                + furnace.getX() + ":" + furnace.getY() + ":" + furnace.getZ() + ":"
                + event.getItemType() + ":" + event.getItemAmount() + ":"
                + (System.currentTimeMillis() / 50L);
        // Only the immediately preceding take is kept, so the comparison is against that one
        // alone.
        String previous = lastTake.put(player.getUniqueId(), signature);
        if (signature.equals(previous)) return;
        plugin.count(player, QuestType.SMELT, event.getItemType().name(), event.getItemAmount());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // Only craft and furnace state is dropped on quit; kill cooldown entries stay keyed by the
        // killer.
        crafting.remove(id);
        lastTake.remove(id);
    }
}
