/*
 * Drives the player and admin commands of a shared server started once for the class with no extra
 * settings, where completing a quest pays at once. Each test uses its own player names, so one
 * test's boards do not show in another's checks. Output lines are matched by their prefix: chat,
 * click, console, tab, papi and balance name where a line went.
 */
package net.beltaza.quests;

import static net.beltaza.quests.Jobs.has;
import static net.beltaza.quests.Jobs.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Joining, the admin and player commands, completion and placeholders, on one server. */
class JobCommandsTest {
    @TempDir
    static Path dir;
    static TestServer ts;

    @BeforeAll
    static void start() throws Exception {
        ts = Jobs.server(dir, "");
    }

    @AfterAll
    static void stop() {
        ts.close();
    }

    // A join rolls both boards from the slots, silently, and reminds after the delay.
    @Test
    void join() {
        String out = ts.run("join Dana", "quests info Dana");
        // A join fills four daily and five weekly slots, all at zero progress.
        has(out, "#1 d_break 0/3 open", "#2 d_kill 0/2 open", "#3 d_fish 0/2 open", "#4 d_pvp 0/2 open",
                "#w1 w_craft 0/5 open", "#w2 w_smelt 0/4 open", "#w3 w_walk 0/2 open", "#w4 w_sell 0/10 open", "#w5 w_play 0/1 open");
        // The join itself announces nothing; the reminder comes only after the delay waited out
        // below.
        lacks(out, "New daily", "New weekly", "[click Dana]");
        has(ts.run("wait 1"), "[click Dana] [Quests] You have 4 open daily quests. Click to see them."
                + "  (click: /quests, hover: Click to open your quests)", "[sound Dana] block.note_block.bell");
    }

    // /quests info shows a header, a line per slot and per bonus; usage and offline players are said.
    @Test
    void info() {
        // Ivy breaks one stone and gets slot 2 completed; Ops is made operator before joining so
        // the info command is allowed.
        ts.run("join Ivy", "break Ivy STONE 1 64 1", "quests complete Ivy 2", "op Ops", "join Ops");
        long day = ts.plugin.cycle().day(ts.plugin.now());
        long week = ts.plugin.cycle().week(ts.plugin.now());
        String out = ts.run("Ops: /quests info Ivy");
        // With these settings completing by command pays at once, so slot 2 shows as claimed and
        // the total is 1; every expected line gets the chat prefix through the multiline ^ anchor.
        String expected = ("Quests of Ivy (1 completed in total):\n#1 d_break 1/3 open\n#2 d_kill 2/2 claimed\n#3 d_fish 0/2 open\n"
                + "#4 d_pvp 0/2 open\ndaily bonus (period " + day + "): open\n#w1 w_craft 0/5 open\n#w2 w_smelt 0/4 open\n"
                + "#w3 w_walk 0/2 open\n#w4 w_sell 0/10 open\n#w5 w_play 0/1 open\nweekly bonus (period " + week + "): open")
                .replaceAll("(?m)^", "[chat Ops] [Quests] ");
        // Only the chat lines of Ops are compared, in order, so other output does not matter.
        assertEquals(expected, String.join("\n", out.lines().filter(l -> l.startsWith("[chat Ops]")).toList()));
        has(ts.run("quests info", "quests info Nobody"), "[console] [Quests] Usage: /quests info <player>",
                "[console] [Quests] Nobody is not online.");
    }

    // /quests reset rerolls an online player's boards, resets a stored record by name or UUID.
    @Test
    void reset() throws Exception {
        // A daily reset clears the break progress and leaves the weekly craft progress at 2/5.
        String out = ts.run("join Rey", "break Rey STONE 1 64 1", "craft Rey BREAD 2", "quests reset Rey daily",
                "wait 0.1", "quests info Rey");
        has(out, "[chat Rey] [Quests] Your quests were reset by an admin.", "[console] [Quests] Quests of Rey reset.",
                "#1 d_break 0/3 open", "#w1 w_craft 2/5 open");
        // Ola is offline, so the reset works on the stored record, found by a name in different
        // case.
        out = ts.run("join Ola", "break Ola STONE 1 64 1", "quit Ola", "quests reset ola weekly", "wait 0.2");
        has(out, "[console] [Quests] Quests of ola reset.");
        // A weekly reset leaves the daily progress in the record and sets the weekly period to -1.
        assertEquals("1", Jobs.record(ts, "Ola").get("d.0.progress"));
        assertEquals("-1", Jobs.record(ts, "Ola").get("w.period"));
        String id = ts.server.player("Ola").getUniqueId().toString();
        // A UUID works as the name, a name without a record is reported, and an unknown scope
        // gives the usage.
        out = ts.run("quests reset " + id + " all", "quests reset Nobody", "quests reset Rey bogus", "wait 0.2");
        has(out, "[console] [Quests] Quests of " + id + " reset.", "[console] [Quests] No stored quests for 'Nobody'.",
                "[console] [Quests] Usage: /quests reset <player> [daily|weekly|all]");
        assertEquals("-1", Jobs.record(ts, "Ola").get("d.period"));
    }

    // /quests complete finishes a slot by number or id, with its messages and reward.
    @Test
    void complete() {
        // Slot number, quest id and w-slot all name a quest; w2 is w_smelt, already done by the id
        // before it.
        String out = ts.run("join Eve", "quests complete Eve 2", "quests complete Eve w_smelt", "quests complete Eve w2",
                "quests complete Eve nope", "quests complete Nobody 1", "quests complete Eve", "balance Eve");
        // 30.00 is what the two completed quests paid.
        has(out, "[chat Eve] [Quests] Quest complete: Kill 2", "[chat Eve] [Quests] + $10", "[console] [Quests] Completed d_kill for Eve.",
                "[chat Eve] [Quests] Quest complete: Smelt 4", "[console] [Quests] Completed w_smelt for Eve.",
                "[console] [Quests] Quest w2 of Eve is already done.", "[console] [Quests] Eve has no quest 'nope'.",
                "[console] [Quests] Nobody is not online.", "[console] [Quests] Usage: /quests complete <player> <slot|w-slot|id>",
                "[balance Eve] 30.00");
    }

    // Usage, admin usage for admins, no-permission, and the console's usage.
    @Test
    void usageAndPermissions() {
        String out = ts.run("join Uma", "op Adam", "join Adam", "Uma: /quests help", "Uma: /quests reload",
                "Adam: /quests help", "quests", "perm Uma skquests.use false", "Uma: /quests");
        String usage = "[Quests] /quests - your quests, /quests claim - claim finished quests";
        String admin = "[Quests] Admin: /quests reload | info <player> | reset <player> [daily|weekly|all] | complete <player> <slot|id>";
        has(out, "[chat Uma] " + usage, "[chat Adam] " + usage, "[chat Adam] " + admin,
                "[console] [Quests] Console: quests reload | info <player> | reset <player> [daily|weekly|all] | complete <player> <slot|id>");
        // Both the reload and the /quests after skquests.use is revoked are refused for Uma.
        assertEquals(2, Jobs.count(out, "[chat Uma] [Quests] You are not allowed to do that."), out);
        lacks(out, "[chat Uma] " + admin, "Reloaded");
    }

    // Tab completion offers subcommands, player names, scopes and open quest ids, admin parts to admins only.
    @Test
    void tabCompletion() {
        // Tom's slot 1, d_break, is completed so the open ids offered later leave it out.
        String out = ts.run("join Tom", "op Ace", "join Ace", "quests complete Tom 1", "tab Tom /quests ",
                "tab Tom /quests info ", "tab Ace /quests ", "tab Ace /quests re", "tab Ace /quests info To",
                "tab Ace /quests reset Tom w", "tab Ace /quests complete Tom d_", "tab Ace /skquests c");
        // Tom sees only claim and no players for info; the last check shows /skquests completes
        // like /quests.
        has(out, "[tab Tom] [claim]", "[tab Tom] []", "[tab Ace] [claim, info, reset, complete, reload]", "[tab Ace] [reset, reload]",
                "[tab Ace] [Tom]", "[tab Ace] [weekly]", "[tab Ace] [d_kill, d_fish, d_pvp]", "[tab Ace] [claim, complete]");
    }

    // %skquests_...% keys are answered from the player's boards.
    @Test
    void placeholders() {
        String out = ts.run("join Gina", "break Gina STONE 1 64 1", "papi Gina %skquests_name_1%;%skquests_progress_1%;"
                + "%skquests_percent_1%;%skquests_state_1%;%skquests_difficulty_1%;%skquests_total%;%skquests_weekly_total%;"
                + "%skquests_weekly_amount_4%;%skquests_done%;%skquests_all_done%;%skquests_reset_seconds%");
        // 1 of 3 shows as 33 percent; %skquests_weekly_amount_4% is the target of the fourth
        // weekly quest, and reset_seconds is only checked to be a number.
        assertTrue(out.matches("(?s).*\\[papi Gina\\] Break 3;1/3;33;open;S1;4;5;10;0;false;\\d+\n?.*"), out);
    }
}
