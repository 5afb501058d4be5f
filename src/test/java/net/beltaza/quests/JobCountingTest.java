package net.beltaza.quests;

import static net.beltaza.quests.Jobs.has;
import static net.beltaza.quests.Jobs.lacks;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What players do is counted by the rules, on one server, one player a test. */
class JobCountingTest {
    @TempDir
    static Path dir;
    static TestServer ts;

    @BeforeAll
    static void start() throws Exception {
        ts = Jobs.server(dir, "");
        // everyone in before the first poll, which takes the baselines of walking, selling and play time
        ts.run("join Bea", "join Kai", "join Pia", "join Vic", "join Val", "join Fin", "join Wal", "join Gus", "wait 1.2");
    }

    @AfterAll
    static void stop() {
        ts.close();
    }

    // Broken blocks count, placed watched blocks and unripe crops do not.
    @Test
    void breakBlocks() {
        String out = ts.run("place Bea STONE 1 64 1", "break Bea STONE 1 64 1", "break Bea WHEAT 2 64 1 3",
                "papi Bea %skquests_progress_1%");
        has(out, "[papi Bea] 0/3");
        lacks(out, "[actionbar Bea]");
        out = ts.run("break Bea STONE 3 64 1", "break Bea WHEAT 2 64 1 7", "break Bea STONE 4 64 1");
        has(out, "[actionbar Bea] Break 3 |||||||||||||||||||| 1/3", "[actionbar Bea] Break 3 |||||||||||||||||||| 2/3",
                "[chat Bea] [Quests] Quest complete: Break 3");
    }

    // Killed mobs count, except those spawned for an ignored reason.
    @Test
    void killMobs() {
        String out = ts.run("kill Kai ZOMBIE SPAWNER", "kill Kai SKELETON", "kill Kai ZOMBIE SPAWNER_EGG");
        lacks(out, "[actionbar Kai]", "[chat Kai] [Quests] Quest complete");
        out = ts.run("kill Kai ZOMBIE", "kill Kai ZOMBIE");
        has(out, "[actionbar Kai] Kill 2 |||||||||||||||||||| 1/2", "[chat Kai] [Quests] Quest complete: Kill 2");
    }

    // A killed player counts once within the cooldown.
    @Test
    void killPlayers() {
        String out = ts.run("pvp Pia Vic", "pvp Pia Vic", "papi Pia %skquests_progress_4%", "pvp Pia Val");
        has(out, "[actionbar Pia] Duel 2 |||||||||||||||||||| 1/2", "[papi Pia] 1/2", "[chat Pia] [Quests] Quest complete: Duel 2");
    }

    // Caught, crafted (by the statistic) and taken amounts count for their targets.
    @Test
    void fishCraftSmelt() {
        String out = ts.run("fish Fin COD", "fish Fin SALMON 3", "craft Fin APPLE 9", "smelt Fin GOLD_INGOT 5",
                "papi Fin %skquests_progress_3% %skquests_weekly_progress_1% %skquests_weekly_progress_2%");
        has(out, "[actionbar Fin] Fish 2 |||||||||||||||||||| 1/2", "[papi Fin] 1/2 0/5 0/4");
        out = ts.run("fish Fin COD", "craft Fin BREAD 3", "craft Fin BREAD 2", "smelt Fin IRON_INGOT 3", "smelt Fin IRON_INGOT 1");
        has(out, "[chat Fin] [Quests] Quest complete: Fish 2", "[actionbar Fin] Craft 5 |||||||||||||||||||| 3/5",
                "[chat Fin] [Quests] Quest complete: Craft 5", "[actionbar Fin] Smelt 4 |||||||||||||||||||| 3/4",
                "[chat Fin] [Quests] Quest complete: Smelt 4");
    }

    // Whole blocks walked, sales of SKSell and unidle minutes are polled and counted.
    @Test
    void walkSellPlayTime() {
        String out = ts.run("walk Wal 150", "sell Wal WHEAT 4", "wait 1.1", "papi Wal %skquests_weekly_progress_5%");
        has(out, "[actionbar Wal] Walk 2 |||||||||||||||||||| 1/2", "[actionbar Wal] Sell 10 |||||||||||||||||||| 4/10",
                "[papi Wal] 0/1");
        out = ts.run("walk Wal 60", "sell Wal WHEAT 6", "look Wal", "wait 1.1");
        has(out, "[chat Wal] [Quests] Quest complete: Walk 2", "[chat Wal] [Quests] Quest complete: Sell 10");
        String played = "[chat Wal] [Quests] Quest complete: Play 1";
        for (int s = 0; s < 65 && !out.contains(played); s++) out += ts.run("look Wal", "wait 1");
        has(out, played);
    }

    // Walked and sold while no quest polls them, or while nothing is polled at all, counts nothing later.
    @Test
    void unusedPollsKeepBaselines() throws Exception {
        Path file = ts.data.toPath().resolve("quests.yml");
        String all = Files.readString(file);
        ts.run("join Ria", "wait 1.2");
        for (String dropped : new String[]{"w_walk|w_sell", "w_walk|w_sell|w_play"}) {
            Files.writeString(file, all.replaceAll("(?m)^.*(" + dropped + "):.*\n", ""));
            ts.run("quests reload", "walk Ria 500", "sell Ria WHEAT 5", "wait 1.2");
            Files.writeString(file, all);
            String out = ts.run("quests reload", "wait 1.2", "papi Ria %skquests_weekly_progress_3% %skquests_weekly_progress_4%");
            has(out, "[papi Ria] 0/2 0/10");
        }
    }

    // Creative, spectator, disabled worlds and no skquests.use count nothing; the bar can be hidden.
    @Test
    void countingRules() {
        String out = ts.run("gamemode Gus creative", "break Gus STONE 5 64 5", "gamemode Gus spectator",
                "break Gus STONE 5 64 5", "gamemode Gus survival", "world Gus world_creative", "break Gus STONE 5 64 5",
                "world Gus world", "perm Gus skquests.use false", "break Gus STONE 5 64 5", "perm Gus skquests.use true",
                "papi Gus %skquests_progress_1%", "perm Gus skquests.actionbar.hide true", "break Gus STONE 5 64 5",
                "papi Gus %skquests_progress_1%");
        has(out, "[papi Gus] 0/3", "[papi Gus] 1/3");
        lacks(out, "[actionbar Gus]");
    }
}
