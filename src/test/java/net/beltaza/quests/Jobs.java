package net.beltaza.quests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Pattern;

import org.yaml.snakeyaml.Yaml;

/** What the job tests share: a server on their test data, output checks, the stored record. */
final class Jobs {
    private Jobs() {
    }

    /** A server on jobs-quests.yml and jobs-settings.yml, with the given settings lines before them. */
    static TestServer server(Path dir, String settings) throws IOException {
        return new TestServer(dir, "quests.yml", TestServer.resource("jobs-quests.yml"),
                "settings.yml", settings + TestServer.resource("jobs-settings.yml"));
    }

    /** Asserts that the output holds every part. */
    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "missing <" + part + "> in:\n" + out);
    }

    /** Asserts that the output holds none of the parts. */
    static void lacks(String out, String... parts) {
        for (String part : parts) assertFalse(out.contains(part), () -> "unexpected <" + part + "> in:\n" + out);
    }

    /** How often the part occurs in the output. */
    static int count(String out, String part) {
        return out.split(Pattern.quote(part), -1).length - 1;
    }

    /** The player's record in plugins/SKQuests/players.yml, field to value. */
    static Map<?, ?> record(TestServer ts, String name) throws IOException {
        Map<?, ?> all = new Yaml().load(Files.readString(ts.data.toPath().resolve("players.yml")));
        return (Map<?, ?>) ((Map<?, ?>) all.get("quests-players")).get(ts.server.player(name).getUniqueId().toString());
    }
}
