/*
 * Drives one shared server through scripted commands and checks its text output for completion
 * payouts and the /quests menu. start builds the server once, before all tests, from Jobs.server.
 * Both tests therefore share the server's state, and each uses a player name of its own (Amy, Mia)
 * so their boards stay apart. stop closes the server after all tests. Each check is a substring
 * match through Jobs.has or lacks, so the order of fragments within the output is not checked.
 */
package net.beltaza.quests;

import static net.beltaza.quests.Jobs.has;
import static net.beltaza.quests.Jobs.lacks;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rewards paid on completion (claim-mode auto) and the /quests menu, on one server. */
class JobRewardsTest {
    @TempDir
    static Path dir;
    static TestServer ts;

    @BeforeAll
    static void start() throws Exception {
        // The empty string prepends no extra lines to jobs-settings.yml.
        ts = Jobs.server(dir, "");
    }

    @AfterAll
    static void stop() {
        ts.close();
    }

    // A completion pays money, items and commands at once; the last one of a board also pays its bonus.
    @Test
    void autoClaim() {
        // Quests 1, 2 and 4 are completed by command, so the fish quest is the last open one and
        // catching two cod also finishes the board and pays the bonus.
        ts.run("join Amy", "quests complete Amy 1", "quests complete Amy 2", "quests complete Amy 4");
        String out = ts.run("fish Amy COD 2", "wait 0.1", "balance Amy", "inventory Amy");
        // The overflow numbers: bread and diamond take slots 0 and 1, which leaves 34 of the 36
        // slots, or 2176 stone; 2300 - 2176 = 124 items are dropped. Slot 35 being full shows that
        // the stone reached the last slot.
        has(out, "[chat Amy] [Quests] Quest complete: Fish 2\n", "[chat Amy] [Quests] + $25\n[chat Amy] [Quests] + 3x Bread\n",
                "[console] [Server] Amy finished d_fish", "[chat Amy] [Quests] You finished all 4 daily quests!",
                "[chat Amy] [Quests] Daily bonus claimed:\n[chat Amy] [Quests] + $100\n", "[drop Amy] STONE x64 at 0 64 0",
                "[chat Amy] [Quests] + 2x Diamond, 2300x Stone\n[chat Amy] [Quests] 124 item(s) did not fit and were dropped at your feet.",
                "[balance Amy] 155.00", "slot 0: BREAD x3\n  slot 1: DIAMOND x2\n  slot 2: STONE x64", "slot 35: STONE x64");
    }

    // The menu shows the layout, quest icons by state, bonus items and buttons; items stay in, claim-all and close work.
    @Test
    void menu() {
        // One completed quest plus one zombie kill gives the menu a claimed quest, a half-done
        // quest (1/2) and untouched quests to render.
        String out = ts.run("join Mia", "quests complete Mia 1", "kill Mia ZOMBIE", "Mia: /quests");
        has(out, "[sound Mia] block.chest.open", "[menu Mia] Your Quests (4 rows)\n  slot 0: GRAY_STAINED_GLASS_PANE x1 \" \"\n",
                "slot 10: CHEST x1 \"Daily bonus\" | Finish all daily quests. | Done: 1/4 |  | Locked - finish every quest first"
                        + " | Reward: $100, 2x Diamond, 2300x Stone |  | New quests in ",
                "slot 12: LIME_DYE x1 \"Break 3 (claimed)\" | Break 3 Stone |  | Reward claimed.\n",
                "slot 13: IRON_SWORD x1 \"Kill 2\" | Kill 2 Zombie |  | |||||||||||||||||||| 1/2 | Difficulty: S2 |  | Rewards: | $10\n",
                "slot 14: COD x1 \"Fish 2\" | Catch 2 Cod |  | |||||||||||||||||||| 0/2 | Difficulty: S3 |  | Rewards: | $25 | 3x Bread\n",
                "slot 15: DIAMOND_SWORD x1 \"Duel 2\"", "slot 19: ENDER_CHEST x1 \"Weekly bonus\"", "Reward: $1,000\n",
                "slot 21: BREAD x1 \"Craft 5\"", "slot 22: IRON_INGOT x1 \"Smelt 4\"", "slot 23: LEATHER_BOOTS x1 \"Walk 2\"",
                "slot 25: CLOCK x1 \"Weekly quests\" | Done: 0/5 | New weekly quests in ", "slot 30: HOPPER x1 \"Claim all\" | Claimable: 0\n",
                "slot 32: BARRIER x1 \"Close\"\n");
        // Clicks a filler pane, a quest icon, claim-all and close in turn; lacks "[taken" then
        // checks that none of these clicks moved an item out of the menu.
        out = ts.run("click Mia 0", "click Mia 13", "click Mia 30", "click Mia 32");
        has(out, "[chat Mia] [Quests] You have nothing to claim right now.", "[sound Mia] entity.villager.no", "[close Mia]");
        lacks(out, "[taken");
    }
}
