// Stand-in of Vault's economy API for SKQuests.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy */
public interface Economy {
    boolean isEnabled();

    String getName();

    /** The amount as the economy shows it. */
    String format(double amount);

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
