// Stand-in server for running SKQuests: loads plugin jars, ticks a main thread, plays the host.
package stubs.server;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.StandInTag;
import org.bukkit.Tag;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: plugins, players, worlds, commands, the main thread and the output. */
public final class StandInServer implements Server {
    private final File root;
    private final PrintStream out;
    private final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    final Events events = new Events(this);
    final Tasks tasks = new Tasks(this);
    private final Console console = new Console(this);
    private final ConsoleCommandSender sender = new ConsoleSender();
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    /** Permission name -> its default from plugin.yml. */
    private final Map<String, PermissionDefault> defaults = new ConcurrentHashMap<>();
    private final Map<String, SWorld> worlds = new ConcurrentHashMap<>();
    /** Every player who ever joined or was named, by lower-case name. */
    private final Map<String, SPlayer> known = new ConcurrentHashMap<>();
    final List<SPlayer> online = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private volatile Thread main;
    private volatile boolean running;
    private volatile long tick;

    /** A server whose plugins keep their data in root/plugins/NAME, printing to out. */
    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
        world("world");
        add(new StandInPlugins.Vault(), "Vault");
        add(new StandInPlugins.PlaceholderAPI(), "PlaceholderAPI");
        add(new StandInPlugins.SKSell(), "SKSell");
    }

    // ===== Test API =====

    /** Loads a plugin jar or classes directory as a server does; enabled by {@link #start}. */
    public Plugin load(File file) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) throw new IllegalArgumentException("no plugin.yml in " + file);
            PluginDescriptionFile description;
            try (InputStream in = yml.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance();
            add(plugin, description, file, loader);
            return plugin;
        } catch (Exception e) {
            throw new IllegalStateException("Could not load " + file, e);
        }
    }

    /** Starts the main thread and enables every plugin on it, soft dependencies first. */
    public void start() {
        running = true;
        main = new Thread(this::loop, "Server thread");
        main.start();
        call(() -> {
            List<Plugin> todo = new ArrayList<>(plugins);
            while (!todo.isEmpty()) {
                Plugin next = todo.stream().filter(p -> after(p).stream().noneMatch(d -> todo.stream()
                        .anyMatch(o -> o.getName().equals(d)))).findFirst().orElse(todo.get(0));
                todo.remove(next);
                enable(next);
            }
        });
    }

    /**
     * Runs console lines in order on the main thread, each to its end and then one tick more, so
     * what it scheduled for the next tick has run; {@code wait N} ticks N seconds.
     */
    public void run(String... lines) {
        for (String line : lines) {
            print("> " + line);
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("stop")) {
                stop();
            } else if (words[0].equals("wait") && words.length == 2) {
                ticks(Math.round(Double.parseDouble(words[1]) * 20));
            } else {
                call(() -> console.run(line.stripLeading()));
                ticks(1);
            }
        }
    }

    /** Waits until that many ticks have passed. */
    private synchronized void ticks(long count) {
        long until = tick + count;
        while (tick < until && running) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Every line printed so far. */
    public List<String> output() {
        return List.copyOf(lines);
    }

    /** A player who joined or was named before, online or not; null if never. */
    public Player player(String name) {
        return known.get(name.toLowerCase(Locale.ROOT));
    }

    /** A plugin by name, or null. */
    public Plugin plugin(String name) {
        return plugins.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Disables every plugin in reverse order on the main thread and ends it. */
    public void stop() {
        if (!running) return;
        call(() -> {
            List<Plugin> reverse = new ArrayList<>(plugins);
            Collections.reverse(reverse);
            reverse.forEach(this::disable);
        });
        running = false;
        try {
            main.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ===== Main thread =====

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            try {
                Runnable job = jobs.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
                if (job != null) {
                    job.run();
                } else if (System.nanoTime() >= next) {
                    next += 50_000_000L;
                    tick++;
                    tasks.tick(tick);
                    menus();
                    synchronized (this) {
                        notifyAll();
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                error("Exception on the main thread", t);
            }
        }
        synchronized (this) {
            notifyAll();
        }
    }

    /** Runs the job on the main thread and waits for it. */
    private void call(Runnable job) {
        if (isPrimaryThread()) {
            job.run();
            return;
        }
        if (!running) throw new IllegalStateException("server not started");
        CountDownLatch done = new CountDownLatch(1);
        jobs.add(() -> {
            try {
                job.run();
                menus();
            } catch (Throwable t) {
                error("Exception on the main thread", t);
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void menus() {
        online.forEach(SPlayer::showMenu);
    }

    long tick() {
        return tick;
    }

    // ===== Plugins =====

    private void add(JavaPlugin plugin, String name) {
        add(plugin, new PluginDescriptionFile(name, "1.0-standin", plugin.getClass().getName()), null, getClass().getClassLoader());
    }

    private void add(JavaPlugin plugin, PluginDescriptionFile d, File file, ClassLoader loader) {
        String name = d.getName();
        plugin.init(this, d, new File(root, "plugins/" + name), file, loader);
        Logger logger = plugin.getLogger();
        logger.setUseParentHandlers(false);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.addHandler(handler(name));
        for (Map.Entry<String, Map<String, Object>> e : d.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            Object aliases = e.getValue().get("aliases");
            List<String> names = new ArrayList<>();
            if (aliases instanceof List<?> list) list.forEach(a -> names.add(String.valueOf(a)));
            else if (aliases != null) names.add(String.valueOf(aliases));
            // Only aliases, permission and usage are read from each plugin.yml command entry here,
            // while Bukkit's command parser also applies its description and permission-message.
            Object permission = e.getValue().get("permission");
            if (permission != null) command.setPermission(String.valueOf(permission));
            if (e.getValue().get("usage") != null) command.setUsage(String.valueOf(e.getValue().get("usage")));
            names.add(0, e.getKey());
            for (String n : names) {
                commands.putIfAbsent(n.toLowerCase(Locale.ROOT), command);
                commands.put((name + ":" + n).toLowerCase(Locale.ROOT), command);
            }
        }
        d.getPermissions().forEach(p -> defaults.put(p.getName().toLowerCase(Locale.ROOT), p.getDefault()));
        plugins.add(plugin);
        try {
            plugin.onLoad();
        } catch (Throwable t) {
            error("Error loading " + name, t);
        }
    }

    private static List<String> after(Plugin p) {
        List<String> names = new ArrayList<>(p.getDescription().getSoftDepend());
        names.addAll(p.getDescription().getDepend());
        return names;
    }

    private void enable(Plugin p) {
        p.getLogger().info("Enabling " + p.getName() + " v" + p.getDescription().getVersion());
        try {
            ((JavaPlugin) p).setEnabled(true);
        } catch (Throwable t) {
            error("Error occurred while enabling " + p.getName(), t);
            disable(p);
        }
    }

    void disable(Plugin p) {
        if (!p.isEnabled()) return;
        p.getLogger().info("Disabling " + p.getName() + " v" + p.getDescription().getVersion());
        try {
            ((JavaPlugin) p).setEnabled(false);
        } catch (Throwable t) {
            error("Error occurred while disabling " + p.getName(), t);
        }
        events.unregister(p);
        tasks.cancelTasks(p);
    }

    // ===== Players, permissions, worlds =====

    /** The player of that name, made (offline) on first mention; UUIDs as an offline-mode server. */
    SPlayer named(String name) {
        return known.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new SPlayer(this, name,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8))));
    }

    boolean permits(SPlayer player, String permission) {
        String perm = permission.toLowerCase(Locale.ROOT);
        Boolean set = player.perms.get(perm);
        if (set != null) return set;
        return defaults.getOrDefault(perm, PermissionDefault.OP).getValue(player.isOp());
    }

    SWorld world(String name) {
        return worlds.computeIfAbsent(name, n -> new SWorld(this, n));
    }

    // ===== Output =====

    /** Prints text, one output line per line. */
    synchronized void print(String text) {
        for (String line : text.split("\n")) {
            lines.add(line);
            out.println(line);
        }
    }

    /** Prints each line of a colour-stripped text behind a tag, as {@code [tag] line}. */
    void print(String tag, String text) {
        for (String line : plain(text).split("\n")) print("[" + tag + "] " + line);
    }

    static String plain(String text) {
        return text == null ? "" : ChatColor.stripColor(text);
    }

    void error(String message, Throwable t) {
        print("[log Server] SEVERE " + message);
        trace(t);
    }

    private void trace(Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        print(trace.toString().stripTrailing());
    }

    private Handler handler(String name) {
        SimpleFormatter format = new SimpleFormatter();
        return new Handler() {
            @Override
            public void publish(LogRecord r) {
                print("[log " + name + "] " + r.getLevel() + " " + format.formatMessage(r));
                if (r.getThrown() != null) trace(r.getThrown());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }

    // ===== Commands =====

    /** The tab completions of a typed command line such as {@code /quests re}. */
    List<String> complete(CommandSender who, String text) {
        String typed = text.startsWith("/") ? text.substring(1) : text;
        int space = typed.indexOf(' ');
        if (space < 0) {
            return commands.keySet().stream().filter(k -> k.startsWith(typed.toLowerCase(Locale.ROOT))).sorted().toList();
        }
        String label = typed.substring(0, space).toLowerCase(Locale.ROOT);
        String[] args = typed.substring(space + 1).split(" ", -1);
        PluginCommand command = commands.get(label);
        return command == null || !command.testPermissionSilent(who) ? List.of() : command.tabComplete(who, label, args);
    }

    @Override
    public boolean dispatchCommand(CommandSender who, String line) {
        String[] words = line.trim().split(" ", -1);
        String label = words[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (label.equals("say")) {
            broadcast("[Server] " + String.join(" ", args));
            return true;
        }
        PluginCommand command = commands.get(label);
        if (command == null) {
            who.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(who, label, args);
        } catch (Throwable t) {
            error("Unhandled exception executing command '" + line + "' in plugin " + command.getPlugin().getName(), t);
            who.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** To every online player and the console. */
    void broadcast(String message) {
        online.forEach(p -> p.sendMessage(message));
        sender.sendMessage(message);
    }

    // ===== Server =====

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(online);
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public PluginManager getPluginManager() {
        return events;
    }

    @Override
    public ServicesManager getServicesManager() {
        return events;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return tasks;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return sender;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new SInventory(owner, size, title);
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == main;
    }

    @Override
    public <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey key, Class<T> type) {
        return StandInTag.find(registry, key, type);
    }

    /** The console: every permission, messages printed as {@code [console] ...}. */
    private final class ConsoleSender implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) {
            print("console", message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            // Every permission is granted here, even one whose plugin.yml default is false, unlike
            // Bukkit, where the console as an operator still gets false for such a permission
            // unless it is set on it.
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }
    }
}
