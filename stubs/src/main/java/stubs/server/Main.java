// Stand-in server for running SKQuests: the start; arguments are plugin jars, host actions on stdin.
package stubs.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** {@code java -jar standin-server.jar PLUGIN.jar...} in the directory whose plugins/ holds their data. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(".").getAbsoluteFile(), System.out);
        for (String jar : args) server.load(new File(jar));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank() && !line.startsWith("#")) server.run(line);
        }
        server.run("stop");
        System.exit(0);
    }
}
