package net.beltaza.quests;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import stubs.server.StandInServer;

/**
 * The stand-in server in a temporary folder with SKQuests loaded from the build's classes, as a
 * server loads the jar. Files given as name/content pairs are put into plugins/SKQuests/ first.
 */
final class TestServer implements AutoCloseable {
    final StandInServer server;
    final File data;
    final QuestsPlugin plugin;
    /** Output lines already handed out by {@link #run}. */
    private int seen;

    TestServer(Path root, String... files) throws IOException {
        data = root.resolve("plugins/SKQuests").toFile();
        data.mkdirs();
        for (int i = 0; i + 1 < files.length; i += 2) {
            Files.writeString(new File(data, files[i]).toPath(), files[i + 1]);
        }
        server = new StandInServer(root.toFile(), new PrintStream(OutputStream.nullOutputStream()));
        plugin = (QuestsPlugin) server.load(new File("target/classes"));
        server.start();
    }

    /**
     * Runs console lines, each {@code join} until the player's quests are rolled; returns what they
     * printed, one line each, joined by newlines.
     */
    String run(String... lines) {
        for (String line : lines) {
            server.run(line);
            if (line.startsWith("join ")) rolled(line.substring(5).trim());
        }
        List<String> out = server.output();
        String printed = String.join("\n", out.subList(seen, out.size()));
        seen = out.size();
        return printed;
    }

    /** Waits, five seconds at most, until the joined player's quests are loaded and rolled. */
    private void rolled(String name) {
        for (int i = 0; i < 100 && plugin.viewOf(server.player(name)).daily().period() < 0; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A test resource's text, for the files given to the constructor. */
    static String resource(String name) throws IOException {
        try (var in = TestServer.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
