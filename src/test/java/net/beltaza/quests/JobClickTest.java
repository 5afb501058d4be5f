/*
 * Runs one shared server in click claim mode for the whole class, created before the first test
 * and closed after the last. Completing a quest there only announces it; the reward is paid by a
 * claim, a menu click or the day turn, and each test checks it is paid exactly once.
 */
package net.beltaza.quests;

import static net.beltaza.quests.Jobs.count;
import static net.beltaza.quests.Jobs.has;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Claim-mode click, and the day turn paying what was left unclaimed, on one server. */
class JobClickTest {
    @TempDir
    static Path dir;
    static TestServer ts;

    @BeforeAll
    static void start() throws Exception {
        ts = Jobs.server(dir, "claim-mode: click\n");
    }

    @AfterAll
    static void stop() {
        ts.close();
    }

    // Done quests are paid once, by /quests claim or by a click on the quest, the bonus or claim-all.
    @Test
    void clickClaim() {
        String out = ts.run("join Cid", "fish Cid COD 2", "balance Cid");
        has(out, "[click Cid] [Quests] Quest complete: Fish 2 - click to claim your reward!  (click: /quests", "[balance Cid] 0.00");
        // The second claim finds nothing left, and the balance shows only the one $25 payment.
        out = ts.run("Cid: /quests claim", "Cid: /quests claim", "wait 0.1", "balance Cid");
        has(out, "[chat Cid] [Quests] Reward for Fish 2:\n[chat Cid] [Quests] + $25\n[chat Cid] [Quests] + 3x Bread",
                "[chat Cid] [Server] Cid finished d_fish", "[chat Cid] [Quests] You have nothing to claim right now.", "[balance Cid] 25.00");
        // Completing slots 1, 2 and 4 finishes all four daily quests, which opens the bonus; with
        // fish already claimed, claim-all counts three quests plus the bonus.
        out = ts.run("quests complete Cid 1", "quests complete Cid 2", "quests complete Cid 4", "Cid: /quests");
        has(out, "[click Cid] [Quests] All daily quests done! Click to claim your bonus.",
                "slot 10: CHEST x1 \"Daily bonus\" | Finish all daily quests. | Done: 4/4 |  | Ready - click to claim!",
                "slot 12: STONE x1 \"Break 3 (done)\" | Break 3 Stone |  | |||||||||||||||||||| 3/3 |  | Rewards: | $10 |  | Click to claim! (glow)",
                "slot 30: HOPPER x1 \"Claim all\" | Claimable: 4");
        // Each menu button is clicked twice: the first click pays, the repeat plays the refusal
        // sound, hence three of them.
        out = ts.run("click Cid 12", "click Cid 12", "click Cid 10", "click Cid 10", "click Cid 30", "click Cid 30", "balance Cid");
        assertEquals(1, count(out, "Reward for Break 3:"), out);
        assertEquals(1, count(out, "Daily bonus claimed:"), out);
        assertEquals(1, count(out, "Reward for Kill 2:"), out);
        assertEquals(1, count(out, "Reward for Duel 2:"), out);
        assertEquals(3, count(out, "[sound Cid] entity.villager.no"), out);
        // 155 is the earlier 25 plus 130 from the three quests and the bonus.
        has(out, "[chat Cid] [Quests] You have nothing to claim right now.", "[balance Cid] 155.00");
    }

    // At the day turn the unclaimed rewards are paid, the new board is rolled and announced.
    @Test
    void dayTurn() {
        ts.run("join Dex", "fish Dex COD 2");
        long day = ts.plugin.cycle().day(ts.plugin.now());
        // Moving the plugin's clock a day ahead makes the server see a new day; the shared server
        // keeps this clock afterwards.
        ts.plugin.clock = Clock.offset(Clock.systemUTC(), Duration.ofDays(1));
        String out = ts.run("wait 5.5", "quests info Dex", "balance Dex");
        // The fish reward left unclaimed is paid at the turn, so Dex has 25 without any claim, and
        // the new bonus belongs to period day + 1.
        has(out, "[chat Dex] [Quests] 1 unclaimed reward(s) from last time were paid out.",
                "[click Dex] [Quests] New daily quests are here! Click to see them.  (click: /quests, hover: Click to open your quests)",
                "#3 d_fish 0/2 open", "daily bonus (period " + (day + 1) + "): open", "[balance Dex] 25.00");
    }
}
