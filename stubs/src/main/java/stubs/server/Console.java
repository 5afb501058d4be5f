// Stand-in server for running SKQuests: the console's host actions, one line each, on the main thread.
package stubs.server;

import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/** Carries out the host actions of JOBS.md; any other line is a console command. */
final class Console {
    private final StandInServer server;

    Console(StandInServer server) {
        this.server = server;
    }

    /** One line; a mistake in it is printed as {@code [error] ...}. */
    void run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            if (a[0].endsWith(":") && a.length > 1 && a[1].startsWith("/")) {
                server.dispatchCommand(on(a[0].substring(0, a[0].length() - 1)), line.substring(line.indexOf('/') + 1));
                return;
            }
            action(a, line);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            server.print("[error] " + (e instanceof IndexOutOfBoundsException ? "too few words in: " + line : e.getMessage()));
        }
    }

    private void action(String[] a, String line) {
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "join" -> {
                SPlayer p = server.named(a[1]);
                if (p.online) throw new IllegalArgumentException(a[1] + " is online already");
                p.online = true;
                server.online.add(p);
                call(new PlayerJoinEvent(p));
            }
            case "quit" -> {
                SPlayer p = on(a[1]);
                call(new PlayerQuitEvent(p));
                p.closeInventory();
                p.online = false;
                server.online.remove(p);
            }
            case "op", "deop" -> server.named(a[1]).op = a[0].equalsIgnoreCase("op");
            case "perm" -> server.named(a[1]).perms.put(a[2].toLowerCase(Locale.ROOT), Boolean.parseBoolean(a[3]));
            case "gamemode" -> on(a[1]).mode = GameMode.valueOf(a[2].toUpperCase(Locale.ROOT));
            // Changes only the world in the player's location and fires no event, unlike a real
            // server, which fires PlayerChangedWorldEvent on a world change.
            case "world" -> {
                SPlayer p = on(a[1]);
                Location at = p.at;
                p.at = new Location(server.world(a[2]), at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch());
            }
            case "place" -> {
                SPlayer p = on(a[1]);
                SWorld.SBlock b = block(p, a);
                SWorld.Data before = (SWorld.Data) b.getBlockData();
                b.setType(material(a[2]));
                BlockPlaceEvent e = new BlockPlaceEvent(b, p);
                if (call(e).isCancelled()) b.setBlockData(before);
            }
            case "break" -> {
                SPlayer p = on(a[1]);
                Material m = material(a[2]);
                SWorld.SBlock b = block(p, a);
                if (b.getType() != m) b.setBlockData(SWorld.Data.of(m, true));
                if (a.length > 6 && b.getBlockData() instanceof Ageable age) {
                    age.setAge(Integer.parseInt(a[6]));
                    b.setBlockData(age);
                }
                if (!call(new BlockBreakEvent(b, p)).isCancelled()) b.setType(Material.AIR);
            }
            // The mob exists only for these two events: it spawns at the player's location and
            // dies at once with him as killer, with no damage event in between, unlike a real
            // kill.
            case "kill" -> {
                SPlayer p = on(a[1]);
                SEntity.Mob mob = new SEntity.Mob(EntityType.valueOf(a[2].toUpperCase(Locale.ROOT)), UUID.randomUUID(), p.at);
                String reason = a.length > 3 ? a[3].toUpperCase(Locale.ROOT) : "NATURAL";
                if (call(new CreatureSpawnEvent(mob, CreatureSpawnEvent.SpawnReason.valueOf(reason))).isCancelled()) return;
                mob.killer = p;
                call(new EntityDeathEvent(mob));
            }
            // Only the death event is raised: the victim keeps his place and items, and his killer
            // is cleared afterwards, so getKiller names the killer only while the event runs.
            case "pvp" -> {
                SPlayer killer = on(a[1]);
                SPlayer victim = on(a[2]);
                victim.killer = killer;
                call(new PlayerDeathEvent(victim));
                victim.killer = null;
            }
            case "fish" -> {
                SPlayer p = on(a[1]);
                ItemStack caught = new ItemStack(material(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
                PlayerFishEvent e = new PlayerFishEvent(p, new SEntity.Drop(p.at, caught), PlayerFishEvent.State.CAUGHT_FISH);
                if (!call(e).isCancelled()) give(p, caught);
            }
            case "craft" -> {
                SPlayer p = on(a[1]);
                Material m = material(a[2]);
                int amount = Integer.parseInt(a[3]);
                Recipe recipe = () -> new ItemStack(m);
                if (call(new CraftItemEvent(recipe, p.getOpenInventory(), 0)).isCancelled()) return;
                p.stats.merge(Statistic.CRAFT_ITEM.name() + ":" + m.name(), amount, Integer::sum);
                give(p, new ItemStack(m, amount));
            }
            case "smelt" -> {
                SPlayer p = on(a[1]);
                Material m = material(a[2]);
                int amount = Integer.parseInt(a[3]);
                // A furnace is put one block east of the player (x + 1) if none stands there, so
                // the extract event has a block to name.
                SWorld.SBlock furnace = ((SWorld) p.getWorld()).getBlockAt(
                        (int) Math.floor(p.at.getX()) + 1, (int) Math.floor(p.at.getY()), (int) Math.floor(p.at.getZ()));
                if (furnace.getType() != Material.FURNACE) furnace.setType(Material.FURNACE);
                call(new FurnaceExtractEvent(p, furnace, m, amount));
                give(p, new ItemStack(m, amount));
            }
            // Moves the player along x by cm / 100 blocks (250 gives 2.5) and adds to the walk
            // statistic; no PlayerMoveEvent fires, unlike a real server.
            case "walk" -> {
                SPlayer p = on(a[1]);
                int cm = Integer.parseInt(a[2]);
                p.stats.merge(Statistic.WALK_ONE_CM.name(), cm, Integer::sum);
                Location at = p.at;
                p.at = new Location(at.getWorld(), at.getX() + cm / 100.0, at.getY(), at.getZ(), at.getYaw(), at.getPitch());
            }
            case "look" -> {
                SPlayer p = on(a[1]);
                Location at = p.at;
                // Turns the yaw by 45 degrees, wrapping 315 to 0, again without any move event.
                p.at = new Location(at.getWorld(), at.getX(), at.getY(), at.getZ(), (at.getYaw() + 45) % 360, at.getPitch());
            }
            case "sell" -> {
                SPlayer p = on(a[1]);
                ((StandInPlugins.SKSell) server.plugin("SKSell")).sold(p, material(a[2]), Long.parseLong(a[3]));
            }
            case "click" -> {
                SPlayer p = on(a[1]);
                InventoryClickEvent e = new InventoryClickEvent(p.getOpenInventory(), Integer.parseInt(a[2]));
                ItemStack item = e.getCurrentItem();
                server.print("[clicked " + p.getName() + "] slot " + a[2] + ": " + (item == null ? "empty" : SInventory.describe(item)));
                if (!call(e).isCancelled() && item != null && e.getClickedInventory().getItem(e.getSlot()) == item) {
                    e.getClickedInventory().setItem(e.getSlot(), null);
                    server.print("[taken " + p.getName() + "] " + SInventory.describe(item));
                }
            }
            case "inventory" -> {
                SPlayer p = server.named(a[1]);
                String slots = ((SInventory) p.getInventory()).slots();
                server.print("[inventory " + p.getName() + "]" + (slots.isEmpty() ? " empty" : slots));
            }
            case "papi" -> {
                SPlayer p = server.named(a[1]);
                server.print("papi " + p.getName(), PlaceholderAPI.setPlaceholders(p, rest(line, 2)));
            }
            case "balance" -> {
                SPlayer p = server.named(a[1]);
                var economy = server.events.getRegistration(Economy.class);
                server.print("[balance " + p.getName() + "] "
                        + (economy == null ? "no economy" : String.format(Locale.ROOT, "%.2f", economy.getProvider().getBalance(p))));
            }
            case "tab" -> {
                SPlayer p = on(a[1]);
                server.print("[tab " + p.getName() + "] " + server.complete(p, rest(line, 2)));
            }
            default -> server.dispatchCommand(server.getConsoleSender(), line.trim());
        }
    }

    /** The text after the first n words, blanks kept. */
    private static String rest(String line, int n) {
        String[] parts = line.split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private <E extends Event> E call(E event) {
        server.events.callEvent(event);
        return event;
    }

    private SPlayer on(String name) {
        SPlayer p = (SPlayer) server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("no material " + name);
        return m;
    }

    /** The block at words 3, 4 and 5 in the player's world. */
    private static SWorld.SBlock block(SPlayer p, String[] a) {
        return ((SWorld) p.getWorld()).getBlockAt(Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]));
    }

    /** Into the pockets, the rest dropped at the player's feet. */
    private static void give(SPlayer p, ItemStack stack) {
        for (ItemStack rest : p.getInventory().addItem(stack).values()) p.getWorld().dropItemNaturally(p.getLocation(), rest);
    }
}
