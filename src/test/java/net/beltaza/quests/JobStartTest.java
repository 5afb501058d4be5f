package net.beltaza.quests;

import static net.beltaza.quests.Jobs.has;
import static net.beltaza.quests.Jobs.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, reload and saving, each on servers of its own. */
class JobStartTest {
    @TempDir
    Path dir;

    // The first start creates the files from the jar's samples, hooks command, alias and placeholders, and logs ready.
    @Test
    void start() throws Exception {
        try (TestServer ts = new TestServer(dir)) {
            String out = ts.run("join Zed", "Zed: /skquests claim", "papi Zed %skquests_total%/%skquests_weekly_total%");
            has(out, "[log SKQuests] INFO SKQuests ready - 17 quests, new day at 00:00 Europe/Berlin, new week on MONDAY.",
                    "[chat Zed] [Quests] You have nothing to claim right now.", "[papi Zed] 4/3");
            for (String file : new String[] {"settings.yml", "menu-quests.yml", "quests.yml"}) {
                assertEquals(TestServer.resource("content/EN/" + file), Files.readString(ts.data.toPath().resolve(file)), file);
            }
        }
    }

    // /quests reload rereads settings, quests (a removed one shows as such) and menu, and closes open menus.
    @Test
    void reload() throws Exception {
        try (TestServer ts = Jobs.server(dir, "")) {
            ts.run("join Rex", "Rex: /quests");
            Path data = ts.data.toPath();
            Files.writeString(data.resolve("settings.yml"), "messages:\n  reloaded: \"Reread %quests%\"\n");
            Files.writeString(data.resolve("quests.yml"), TestServer.resource("jobs-quests.yml").replaceAll("    d_pvp: .*\n", ""));
            Path menu = data.resolve("menu-quests.yml");
            Files.writeString(menu, Files.readString(menu).replace("&8Your Quests", "&8Reread Quests"));
            String out = ts.run("quests reload", "Rex: /quests");
            has(out, "[close Rex]", "[console] [Quests] Reread 8", "[menu Rex] Reread Quests (4 rows)",
                    "slot 15: BARRIER x1 \"Removed quest\" | This quest no longer exists.\n");
        }
    }

    // Progress, states and boards survive the save timer, a quit and a stop.
    @Test
    void saving() throws Exception {
        String before;
        try (TestServer ts = Jobs.server(dir, "")) {
            ts.run("join Sam", "break Sam STONE 1 64 1", "wait 5.5");
            assertEquals("1", Jobs.record(ts, "Sam").get("d.0.progress"));
            ts.run("break Sam STONE 2 64 1", "quit Sam", "wait 0.2");
            assertEquals("2", Jobs.record(ts, "Sam").get("d.0.progress"));
            ts.run("join Sam", "fish Sam COD 2", "craft Sam BREAD 2");
            before = ts.run("quests info Sam");
            has(before, "#1 d_break 2/3 open", "#3 d_fish 2/2 claimed", "#w1 w_craft 2/5 open");
        }
        try (TestServer ts = Jobs.server(dir, "")) {
            lacks(ts.run("join Sam", "wait 0.1"), "New daily", "New weekly");
            assertEquals(before, ts.run("quests info Sam"));
        }
    }
}
