// Stand-in server for running SKQuests: the stand-in plugins Vault, PlaceholderAPI and SKSell.
package stubs.server;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/** Tiny plugins built into the server, present and enabled before the loaded ones. */
public final class StandInPlugins {
    private StandInPlugins() {
    }

    /** Registers an economy keeping balances in memory, capped at 10,000,000. */
    public static final class Vault extends JavaPlugin {
        @Override
        public void onEnable() {
            getServer().getServicesManager().register(Economy.class, new Bank(), this, ServicePriority.Normal);
        }
    }

    /** Expansions live in PlaceholderAPI's static registry, emptied when this plugin stops. */
    public static final class PlaceholderAPI extends JavaPlugin {
        @Override
        public void onDisable() {
            me.clip.placeholderapi.PlaceholderAPI.unregisterAll();
        }
    }

    /** Sale totals per player and material, read by SKQuests' SellHook through store(). */
    public static final class SKSell extends JavaPlugin {
        private final Store store = new Store();

        public Store store() {
            return store;
        }

        /** Records a sale, as the host action sell does. */
        void sold(Player player, Material material, long amount) {
            store.records.computeIfAbsent(player.getUniqueId(), id -> new Record()).sold.merge(material, amount, Long::sum);
            player.sendMessage("[SKSell] You sold " + amount + " " + material + ".");
        }
    }

    public static final class Store {
        private final Map<UUID, Record> records = new ConcurrentHashMap<>();

        /** The player's record, null when he never sold anything. */
        public Record find(UUID player) {
            return records.get(player);
        }
    }

    public static final class Record {
        private final Map<Material, Long> sold = new ConcurrentHashMap<>();

        public List<Material> historyView() {
            return List.copyOf(sold.keySet());
        }

        public Sale history(Material material) {
            Long amount = sold.get(material);
            return amount == null ? null : new Sale(amount);
        }
    }

    public record Sale(long amount) {
    }

    /** Balances in memory, from 0 up to a cap of 10,000,000; what would leave them is refused with a reason. */
    private static final class Bank implements Economy {
        private static final double CAP = 10_000_000;
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            return book(player, amount, -1);
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            return book(player, amount, 1);
        }

        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        /** Adds (sign 1) or takes (sign -1) the amount unless it is negative, not a number or leaves 0..CAP. */
        private synchronized EconomyResponse book(OfflinePlayer player, double amount, int sign) {
            double before = getBalance(player);
            double after = before + sign * amount;
            String refused = !(amount >= 0) || Double.isInfinite(amount) ? "Cannot handle the amount " + amount
                    : after < 0 ? "Insufficient funds" : after > CAP ? "The balance may not pass " + String.format(Locale.ROOT, "$%,.2f", CAP) : null;
            if (refused != null) return new EconomyResponse(0, before, EconomyResponse.ResponseType.FAILURE, refused);
            balances.put(player.getUniqueId(), after);
            return new EconomyResponse(amount, after, EconomyResponse.ResponseType.SUCCESS, null);
        }
    }
}
