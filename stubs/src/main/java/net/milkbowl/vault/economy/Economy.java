// Stand-in of Vault's economy API for SKQuests.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy */
public interface Economy {
    double getBalance(OfflinePlayer player);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
