/*
 * Runs a whole test server with one daily quest that pays 6,000,000 and checks how a money reward
 * is claimed when the economy refuses it and when no economy is present. Each test starts with
 * player A having completed the quest but not claimed it.
 */
package net.beltaza.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EconomyTest {

    private static TestServer server(Path dir) throws IOException {
        // TestServer takes the data folder and then file name and content pairs; claim-mode click
        // holds the reward until it is claimed, and the reminder is turned off.
        TestServer ts = new TestServer(dir, "settings.yml", "claim-mode: click\nreminder: {enabled: false}\n", "quests.yml", """
                daily:
                  slots: [any]
                  quests:
                    dig: {type: break, targets: [STONE], amount: 1, name: Dig, reward: {money: 6000000}}
                """);
        ts.run("join A");
        ts.run("break A STONE 0 64 0");
        return ts;
    }

    // A claim the economy refuses says why and stays claimable; once the economy takes it, it pays exactly once.
    @Test
    void refusedClaimCanBeMadeAgain(@TempDir Path dir) throws IOException {
        try (TestServer ts = server(dir)) {
            Economy bank = ts.server.getServicesManager().getRegistration(Economy.class).getProvider();
            Player a = ts.server.player("A");
            // With 5,000,000 already held the 6,000,000 reward would reach 11,000,000, past the
            // 10,000,000 cap the refusal message names.
            bank.depositPlayer(a, 5_000_000);
            String refused = ts.run("A: /quests claim", "papi A %skquests_state_1% %skquests_claimable%", "balance A");
            assertTrue(refused.contains("[chat A] [Quests] The payment failed: The balance may not pass $10,000,000.00"), refused);
            // A refused payment leaves the quest done with one claimable reward and the balance
            // unchanged.
            assertTrue(refused.contains("[papi A] done 1") && refused.contains("[balance A] 5000000.00"), refused);

            bank.withdrawPlayer(a, 5_000_000);
            String paid = ts.run("A: /quests claim", "A: /quests claim", "papi A %skquests_state_1%", "balance A");
            // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is
            // the number of reward headings even when one ends the output.
            assertEquals(1, paid.split("Reward for Dig", -1).length - 1, paid);
            assertTrue(paid.contains("+ $6,000,000"), paid);
            assertTrue(paid.contains("You have nothing to claim right now.") && paid.contains("[papi A] claimed")
                    && paid.contains("[balance A] 6000000.00"), paid);
        }
    }

    // Without an economy the money part is logged as not paid, and the rest of the claim goes through.
    @Test
    void noEconomy(@TempDir Path dir) throws IOException {
        try (TestServer ts = server(dir)) {
            ts.server.getPluginManager().disablePlugin(ts.server.plugin("Vault"));
            // The economy is looked up again after Vault is disabled, so the hook finds none.
            ts.plugin.economy().hook();
            String out = ts.run("A: /quests claim", "papi A %skquests_state_1%", "balance A");
            assertTrue(out.contains("The quest dig pays 6,000,000 but no Vault economy is installed - nothing was paid to A."), out);
            assertTrue(out.contains("Reward for Dig"), out);
            // No dollar amount may appear anywhere once the money part is skipped.
            assertFalse(out.contains("$"), out);
            assertTrue(out.contains("[papi A] claimed") && out.contains("[balance A] no economy"), out);
        }
    }
}
