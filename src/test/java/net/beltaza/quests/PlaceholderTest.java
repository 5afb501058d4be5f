/*
 * Checks the PlaceholderAPI keys under the skquests_ prefix against a fixed board. The board has
 * an easy stone quest and a hard zombie quest on the daily board, and a fish quest on the weekly
 * board, with a reset at 06:00 UTC. The clock is pinned so the countdowns come out exact. Player A
 * makes progress, and every papi answer line is gathered by lines and compared as one block. B
 * never joins, which shows how keys answer for a player with no loaded board.
 */
package net.beltaza.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholderTest {

    // Every key family answers from the board; unknown keys stay as they are, slots past the board and unloaded players are empty.
    @Test
    void keys(@TempDir Path dir) throws IOException {
        try (TestServer ts = new TestServer(dir, "settings.yml", """
                reset: {timezone: UTC, time: "06:00"}
                progress-bar: {length: 4, done: "+", todo: "-"}
                """, "quests.yml", """
                daily:
                  slots: [easy, hard]
                  quests:
                    stone: {type: break, targets: [STONE], amount: 4, name: "Mine %amount% stone"}
                    zombies: {type: kill, targets: [ZOMBIE], amount: 2, difficulty: hard, name: Slay}
                weekly:
                  slots: [any]
                  quests:
                    fish: {type: fish, amount: 3, name: Fish}
                """)) {
            // Pinned to 05:00 UTC on a Wednesday. The daily reset at 06:00 is 1h away, or 3600 s.
            // The weekly reset is 5d 1h away, or 5 * 86400 + 3600 = 435600 s, which lands on the
            // next Monday at 06:00.
            ts.plugin.clock = Clock.fixed(Instant.parse("2024-01-10T05:00:00Z"), ZoneOffset.UTC);
            ts.run("join A");
            // One stone of 4 gives slot 1 a progress of 1 and 25 percent; two kills finish slot 2,
            // which then answers claimed.
            ts.run("break A STONE 0 64 0", "kill A ZOMBIE", "kill A ZOMBIE");
            String p = "%skquests_";
            // "Weekly_Total" still answers 1, so key names are not case-sensitive. name_3,
            // weekly_state_2 and progress_0 point past the board or at index zero and answer
            // empty. For B, done is empty while reset_seconds still answers 3600, because the
            // reset does not depend on the player.
            assertEquals(String.join("\n",
                    "[papi A] 1 1 2 0 false 1",
                    "[papi A] 0 1 1 0 false 1",
                    "[papi A] Mine 4 stone/1/4/4/25/+|-|||/open/Easy",
                    "[papi A] Slay/2/100/claimed/Hard Fish/0/3/Easy",
                    "[papi A] []/[]/[]",
                    "[papi A] %skquests_nope%/%skquests_foo_1%/%skquests_name_x%",
                    "[papi A] 1h 00m/3600/5d 1h/435600",
                    "[papi B] /%skquests_nope%/3600"),
                    lines(ts.run(
                            "papi A " + p + "done% " + p + "open% " + p + "total% " + p + "claimable% " + p + "all_done% " + p + "completed%",
                            "papi A " + p + "weekly_done% " + p + "weekly_open% " + p + "Weekly_Total% " + p + "weekly_claimable% "
                                    + p + "weekly_all_done% " + p + "weekly_completed%",
                            "papi A " + p + "name_1%/" + p + "progress_1%/" + p + "amount_1%/" + p + "percent_1%/" + p + "bar_1%/"
                                    + p + "state_1%/" + p + "difficulty_1%",
                            "papi A " + p + "name_2%/" + p + "amount_2%/" + p + "percent_2%/" + p + "state_2%/" + p + "difficulty_2% "
                                    + p + "weekly_name_1%/" + p + "weekly_progress_1%/" + p + "weekly_difficulty_1%",
                            "papi A [" + p + "name_3%]/[" + p + "weekly_state_2%]/[" + p + "progress_0%]",
                            "papi A " + p + "nope%/" + p + "foo_1%/" + p + "name_x%",
                            "papi A " + p + "reset%/" + p + "reset_seconds%/" + p + "weekly_reset%/" + p + "weekly_reset_seconds%",
                            "papi B " + p + "done%/" + p + "nope%/" + p + "reset_seconds%")));
        }
    }

    /** The papi answers among the output lines. */
    private static String lines(String output) {
        // Keeps only lines that start with "[papi ", so chat, action bar and other output lines
        // can't disturb the comparison.
        return String.join("\n", output.lines().filter(l -> l.startsWith("[papi ")).toList());
    }
}
