package net.beltaza.quests.lib.economy;

import java.util.Locale;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

/** Die Brücke zur Vault-Economy. Ohne Economy wird kein Geld gezahlt. */
public final class EconomyHook {

    /** How a booking ended. */
    public enum Outcome { DONE, REFUSED, NO_ECONOMY, INVALID_AMOUNT }

    /** Das Ergebnis einer Gutschrift; {@code reason} sagt, warum sie abgelehnt wurde. */
    public record Booking(Outcome outcome, String reason) {
        /** Whether the money was paid. */
        public boolean done() {
            return outcome == Outcome.DONE;
        }

        /** Whether the economy refused the payment. */
        public boolean refused() {
            return outcome == Outcome.REFUSED;
        }
    }

    private final Plugin plugin;
    private volatile Economy economy;

    /** Eine Brücke ohne Economy, bis {@link #hook()} eine findet. */
    public EconomyHook(Plugin plugin) {
        this.plugin = plugin;
    }

    /** Looks for Vault's Economy in the services manager; logs when there is none. */
    public void hook() {
        try {
            RegisteredServiceProvider<Economy> provider =
                    plugin.getServer().getServicesManager().getRegistration(Economy.class);
            economy = provider == null ? null : provider.getProvider();
        } catch (NoClassDefFoundError missingVault) {
            economy = null;
        }
        if (economy == null) {
            plugin.getLogger().info("No Vault economy found - money rewards are not paid.");
        } else {
            plugin.getLogger().info("Vault economy hooked.");
        }
    }

    /** Schreibt dem Spieler den Betrag gut. */
    public Booking credit(Player player, double amount) {
        if (!(amount > 0) || Double.isInfinite(amount)) return new Booking(Outcome.INVALID_AMOUNT, "not an amount");
        Economy eco = economy;
        if (eco == null) return new Booking(Outcome.NO_ECONOMY, "no economy");
        try {
            EconomyResponse response = eco.depositPlayer(player, amount);
            if (response != null && response.transactionSuccess()) return new Booking(Outcome.DONE, "");
            String reason = response == null ? null : response.errorMessage;
            return new Booking(Outcome.REFUSED, reason == null || reason.isEmpty() ? "unknown" : reason);
        } catch (RuntimeException e) {
            return new Booking(Outcome.REFUSED, String.valueOf(e.getMessage()));
        }
    }

    /** Ein Betrag für Meldungen: "1,250" oder "12.50", gleich in jeder Sprache. */
    public static String format(double amount) {
        double cents = Math.round(amount * 100) / 100.0;
        return String.format(Locale.ROOT, cents == Math.rint(cents) ? "%,.0f" : "%,.2f", cents);
    }
}
