/*
 * Runs daily and weekly quests on a Bukkit or Folia server. Start builds the store, the
 * placed-block watcher and the tracker, then reads the settings, registers listeners and the
 * command, and starts three repeating timers: one for day and week turns, one for polled progress
 * and one for periodic saves. All progress goes through count. It filters by quest type, game
 * mode, world and permission, adds to the cached PlayerQuests, and hands the resulting hits to
 * afterProgress on the player's own thread. ensureCurrent rolls a player's boards into the current
 * day and week, paying out anything left unclaimed; it runs on join, on every detected turn and
 * before the menu opens. The rest builds message values, bars, menu icons and PlaceholderAPI
 * answers from the cached views.
 */
package net.beltaza.quests;

import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;

import net.beltaza.quests.lib.economy.EconomyHook;
import net.beltaza.quests.lib.gui.Menu;
import net.beltaza.quests.lib.gui.MenuListener;
import net.beltaza.quests.lib.gui.Menus;
import net.beltaza.quests.lib.platform.Scheduler;
import net.beltaza.quests.lib.sound.Sounds;
import net.beltaza.quests.lib.storage.StorageFactory;
import net.beltaza.quests.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * SKQuests - daily and weekly quests.
 *
 * <p>Holds the services and their settings, counts progress, pays out rewards and answers the
 * placeholders. Two timers keep it going: {@link #checkReset} asks the {@link Cycle} which day and
 * which week it is and brings the online players into a new one, and {@link #pollAll} looks at
 * the quests that are not events - walking, time played and selling.
 */
public final class QuestsPlugin extends QuestsBase implements Listener {

    /** The clock all times are read from. */
    volatile Clock clock = Clock.systemUTC();

    // ===== Services, in start-up order ====================================================

    private QuestStore store;
    /**
     * Given its set of watched blocks by applySettings and handed to QuestListener, so it must
     * exist before either runs.
     */
    private PlacedBlocks placed;
    /**
     * Polled per player by pollAll and told to forget a player on quit.
     */
    private Tracker tracker;

    // ===== Settings, reread on /quests reload =============================================

    private volatile QuestPool pool;
    /**
     * These settings objects are replaced wholesale by applySettings while timers and entity
     * threads read them. Methods copy the field into a local first, so one call works with a
     * single consistent object even if a reload swaps it halfway.
     */
    private volatile Cycle cycle;
    private volatile MenuFile menuFile;
    private volatile TimeText timeText;
    private volatile Sounds sounds;
    private volatile SellHook sellHook;
    /** Anyone holding it sees no progress in the action bar. */
    static final String HIDE_ACTIONBAR_PERMISSION = "skquests.actionbar.hide";
    /**
     * True unless claim-mode reads exactly "click" after trimming and lower-casing.
     */
    private volatile boolean claimAuto = true;
    private volatile boolean actionbar = true;
    private volatile boolean announceNew = true;
    private volatile boolean reminder = true;
    /** About three seconds. */
    private volatile long reminderDelayTicks = 60L;
    /**
     * When false, creative and spectator players are not counted at all; see countsFor.
     */
    private volatile boolean countCreative;
    /**
     * When true, the placed-block watcher gets an empty set, so placed blocks are not told apart.
     */
    private volatile boolean countPlaced;
    private volatile boolean cropsOnlyGrown = true;
    /**
     * Upper-case names, exposed to the listeners only through the accessor below.
     */
    private volatile java.util.Set<String> ignoredSpawnReasons = java.util.Set.of();
    /**
     * 600,000 ms is ten minutes, the same as the config default.
     */
    private volatile long killCooldownMillis = 600_000L;
    /**
     * 300,000 ms is five minutes, the same as the config default.
     */
    private volatile long afkMillis = 300_000L;
    /**
     * Lower-case world names; countsFor lower-cases the player's world name before looking it up.
     */
    private volatile java.util.Set<String> disabledWorlds = java.util.Set.of();
    /**
     * 100 ticks is five seconds at 20 ticks per second; this is the period of pollAll.
     */
    private volatile long checkTicks = 100L;
    /**
     * 1200 ticks is sixty seconds; this is the period of store.saveDirty.
     */
    private volatile long saveTicks = 1200L;
    private volatile int barLength = 20;
    private volatile String barSymbol = "|";
    private volatile String barDone = "&a";
    private volatile String barTodo = "&7";

    /**
     * Holds the three repeating tasks of startTimers. cancelTimers empties it, so reload can start
     * a fresh set without leaving the old ones running beside them.
     */
    private final List<Scheduler.Task> timers = new ArrayList<>();
    /** The day and the week as of the last check; {@link Long#MIN_VALUE} until start sets them. */
    private volatile long lastDay = Long.MIN_VALUE;
    /**
     * Compared by checkReset against the cycle's current week; both fields are set together there.
     */
    private volatile long lastWeek = Long.MIN_VALUE;
    /**
     * {@code Bukkit.isOwnedByCurrentRegion(Entity)} on Folia; null elsewhere or when the server
     * does not have it.
     */
    private static final java.lang.reflect.Method OWNED = ownedMethod();

    /**
     * Looked up once by reflection, so the class still loads on servers whose Bukkit lacks the
     * method. Off Folia it returns null without looking.
     */
    private static java.lang.reflect.Method ownedMethod() {
        if (!Scheduler.folia()) return null;
        try {
            return Bukkit.class.getMethod("isOwnedByCurrentRegion", org.bukkit.entity.Entity.class);
        } catch (NoSuchMethodException e) {
            return null; // a Folia release that does not have it; the entity thread it is then
        }
    }

    // ===== Lifecycle ========================================================================

    @Override
    protected void start() {
        // Created first, because everything after it, including the player loads and the timers,
        // reads from the store. The factory is handed the storage section of the config.
        store = new QuestStore(this, StorageFactory.baue(this,
                config().yaml().getConfigurationSection("storage")));
        // Must exist before applySettings, which calls placed.watch.
        placed = new PlacedBlocks(this);
        tracker = new Tracker(this);

        // This also sets cycle, which is read just below for lastDay and lastWeek, and sellHook,
        // which QuestListener may ask for.
        applySettings(); // loads the quests - everything that listens asks the pool first

        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(new QuestListener(this, placed), this);

        // One QuestCommand instance serves as both executor and tab completer.
        QuestCommand commands = new QuestCommand(this);
        PluginCommand quests = getCommand("quests");
        if (quests == null) {
            // The command is missing from plugin.yml - that is a bad build, not bad configuration.
            getLogger().warning("Command /quests is missing from plugin.yml.");
        } else {
            quests.setExecutor(commands);
            quests.setTabCompleter(commands);
            // Another plugin that registered /quests first keeps the name - that is said out
            // loud, because /skquests and /skquests:quests still reach this plugin.
            var held = getServer().getPluginCommand("quests");
            if (held != null && !owns(held)) {
                getLogger().warning("/quests belongs to " + held.getPlugin().getName() + " on this "
                        + "server - it registered the same command and loaded first. Use /skquests "
                        + "or /skquests:quests, which always reach this plugin.");
            }
        }

        // The expansion is only offered when PlaceholderAPI is present; a refused registration is
        // logged and start carries on.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            if (QuestsPlaceholders.register(this)) {
                getLogger().info("PlaceholderAPI hooked: %skquests_...% is available.");
            } else {
                getLogger().warning("PlaceholderAPI is installed but refused the expansion.");
            }
        }

        // Start from the current day and week, so the first check does not see a turn.
        long now = now();
        // Seeding both values from the same instant keeps the first checkReset from treating
        // start-up as a day or week turn.
        lastDay = cycle.day(now);
        lastWeek = cycle.week(now);

        // Started only after lastDay and lastWeek are set, so the first reset check compares
        // against real values rather than Long.MIN_VALUE.
        startTimers();

        // Anyone who is already here - after a /reload - is brought in at once.
        for (Player already : List.copyOf(Bukkit.getOnlinePlayers())) {
            joined(already, false); // no reminder: he did not just log in
        }

        // One summary line with the quest count, the reset time and zone, the first day of the
        // week, and whether Folia is in use.
        getLogger().info("SKQuests ready - " + pool.size() + " quests, new day at "
                + cycle.reset() + " " + cycle.zone() + ", new week on " + cycle.weekStart()
                + (Scheduler.folia() ? ", running on Folia." : "."));
    }

    @Override
    protected void stop() {
        // Timers go first so no poll, reset or save fires while shutting down. Menus are closed
        // next, and the store writes its remaining data last.
        cancelTimers();
        // Closes only inventories whose holder is a Menu owned by this plugin; other plugins'
        // menus stay open.
        Menus.closeAll(this, holder -> holder instanceof Menu menu && menu.isOwnedBy(this));
        // store is null when start never got as far as creating it.
        if (store != null) store.shutdown(); // writes what is left
    }

    // ===== Settings =========================================================================

    /** Reads the settings and everything that follows from them. */
    void applySettings() {
        var yaml = config().yaml();

        // The same Sounds instance is published to this plugin and to MenuListener, so menu clicks
        // and quest events use one configuration.
        var playSounds = new Sounds(yaml.getConfigurationSection("sounds"));
        sounds = playSounds;
        MenuListener.useSounds(this, playSounds);
        timeText = new TimeText(yaml.getConfigurationSection("time-format"));
        // Cycle.read gets the logger as well as the reset section; every day, week and reset time
        // afterwards comes from the cycle.
        cycle = Cycle.read(yaml.getConfigurationSection("reset"), getLogger());

        // "auto" or "click"; anything else is warned about and is auto
        String mode = yaml.getString("claim-mode", "auto").trim().toLowerCase(java.util.Locale.ROOT);
        if (!mode.equals("auto") && !mode.equals("click")) {
            getLogger().warning("claim-mode '" + mode + "' is neither auto nor click - using auto.");
        }
        claimAuto = !mode.equals("click");

        actionbar = yaml.getBoolean("notify.actionbar", true);
        announceNew = yaml.getBoolean("notify.new-quests", true);
        reminder = yaml.getBoolean("reminder.enabled", true);
        // Seconds become ticks, with at least one tick: a delay of 3 gives 60 ticks, and 0 or a
        // negative value gives 1 tick.
        reminderDelayTicks = Math.max(1, yaml.getLong("reminder.delay-seconds", 3) * 20L);

        countCreative = yaml.getBoolean("counting.creative", false);
        countPlaced = yaml.getBoolean("counting.placed-blocks", false);
        cropsOnlyGrown = yaml.getBoolean("counting.crops-only-grown", true);

        // Spawn reasons are kept as upper-case names, worlds as lower-case ones.
        var causes = new java.util.HashSet<String>();
        // Null and blank entries are skipped; " spawner" is stored as "SPAWNER". Set.copyOf leaves
        // an unmodifiable set for the listeners.
        for (var entry : yaml.getStringList("counting.ignore-spawn-reasons")) {
            if (entry == null || entry.isBlank()) continue;
            causes.add(entry.trim().toUpperCase(java.util.Locale.ROOT));
        }
        ignoredSpawnReasons = java.util.Set.copyOf(causes);
        // The clamp runs before the multiplication, so a negative number of minutes becomes 0 ms;
        // 10 minutes becomes 600,000 ms.
        killCooldownMillis = Math.max(0, yaml.getLong("counting.player-kill-cooldown-minutes", 10)) * 60_000L;
        afkMillis = Math.max(0, yaml.getLong("counting.afk-minutes", 5)) * 60_000L;
        var disabled = new java.util.HashSet<String>();
        for (var entry : yaml.getStringList("counting.disabled-worlds")) {
            if (entry == null || entry.isBlank()) continue;
            disabled.add(entry.trim().toLowerCase(java.util.Locale.ROOT));
        }
        disabledWorlds = java.util.Set.copyOf(disabled);

        // At least one second: 5 gives 100 ticks, and 0 or a negative value gives 20 ticks.
        checkTicks = Math.max(1, yaml.getLong("counting.check-interval-seconds", 5)) * 20L;
        // At least five seconds: 60 gives 1200 ticks, and 2 gives 100 ticks.
        saveTicks = Math.max(5, yaml.getLong("storage.save-interval-seconds", 60)) * 20L;

        // Clamped to 1..60 symbols: 100 becomes 60, and 0 becomes 1.
        barLength = Math.max(1, Math.min(60, yaml.getInt("progress-bar.length", 20)));
        barSymbol = yaml.getString("progress-bar.symbol", "|");
        barDone = yaml.getString("progress-bar.done", "&a");
        barTodo = yaml.getString("progress-bar.todo", "&7");

        // Sell quests are only loaded when a sell hook was found
        sellHook = SellHook.find(this);
        pool = QuestPool.load(this, sellHook != null);
        // The scan set belongs to the pool - only the blocks a quest can count are watched, none
        // when placed blocks count anyway.
        placed.watch(countPlaced ? java.util.Set.of() : pool.watchedBlocks());
        // Read last, after the pool, because menus built from it show the loaded quests.
        menuFile = new MenuFile(this, "menu-quests.yml");
    }

    /** /quests reload - the file, the quests, the timers; open menus are closed. */
    void reload() {
        // The order matters. The file is reread, the settings are rebuilt from it, and only then
        // are the timers restarted, so the new check and save intervals take effect. lastDay and
        // lastWeek are not reset, so a changed reset time shows up as a turn on the next
        // checkReset.
        reloadConfigFile();
        applySettings();
        cancelTimers();
        startTimers();
        Menus.closeAll(this, holder -> holder instanceof Menu menu && menu.isOwnedBy(this));
    }

    private void startTimers() {
        // The reset check runs every 100 ticks whatever the settings say. The method reference
        // store::saveDirty binds the store instance when the timer is created.
        timers.add(Scheduler.timer(this, this::checkReset, 100L, 100L));
        timers.add(Scheduler.timer(this, this::pollAll, checkTicks, checkTicks));
        timers.add(Scheduler.timer(this, store::saveDirty, saveTicks, saveTicks));
    }

    private void cancelTimers() {
        // Each cancel is guarded, so one failing task does not keep the rest from being cancelled;
        // the list is emptied afterwards either way.
        for (var timer : timers) {
            try {
                timer.cancel();
            } catch (RuntimeException ignored) {
            }
        }
        timers.clear();
    }

    // ===== Accessors for the listeners ======================================================

    QuestPool pool() {
        return pool;
    }

    Cycle cycle() {
        return cycle;
    }

    MenuFile menuFile() {
        return menuFile;
    }

    QuestStore store() {
        return store;
    }

    SellHook sellHook() {
        return sellHook;
    }

    boolean claimAuto() {
        return claimAuto;
    }

    boolean cropsOnlyGrown() {
        return cropsOnlyGrown;
    }

    java.util.Set<String> ignoredSpawnReasons() {
        return ignoredSpawnReasons;
    }

    long killCooldownMillis() {
        return killCooldownMillis;
    }

    long afkMillis() {
        return afkMillis;
    }

    /** The current time in milliseconds, from {@link #clock}. */
    long now() {
        // clock is volatile, so replacing it changes every later answer about days, weeks, claims
        // and reset countdowns.
        return clock.millis();
    }

    /** Plays the configured sound; nothing before the sounds are loaded. */
    void sound(Player player, String key) {
        // A local copy, so a reload that swaps the field between the check and the call cannot
        // matter.
        Sounds playSounds = sounds;
        if (playSounds != null) playSounds.play(player, key);
    }

    /** The player's boards, or an empty view when he is not loaded. */
    PlayerQuests.View viewOf(Player player) {
        // cached returns null for a player who is not loaded, and then the shared empty view is
        // used instead.
        PlayerQuests quests = store.cached(player.getUniqueId());
        return quests == null ? PlayerQuests.View.EMPTY : quests.view();
    }

    /** Whether this player is being counted at all just now: creative, disabled worlds, permission. */
    boolean countsFor(Player player) {
        // Creative and spectator players are excluded unless counting.creative is set; the world
        // name is compared lower-case; skquests.use is required last.
        if (!countCreative) {
            GameMode mode = player.getGameMode();
            if (mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR) return false;
        }
        if (!disabledWorlds.isEmpty()
                && disabledWorlds.contains(player.getWorld().getName().toLowerCase(java.util.Locale.ROOT))) {
            return false;
        }
        return player.hasPermission("skquests.use");
    }

    /**
     * Whether this thread may touch the player: region ownership on Folia, the main thread
     * elsewhere. A failed question counts as no.
     */
    boolean onOwnThread(Player player) {
        // Without the reflected method, a Folia server always answers false, so the work is
        // scheduled; any other server answers whether this is the primary thread.
        if (OWNED == null) return !Scheduler.folia() && Bukkit.isPrimaryThread();
        try {
            // Boolean.TRUE.equals also turns a null result into false.
            return Boolean.TRUE.equals(OWNED.invoke(null, player));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /** Runs the block right away on the player's own thread, otherwise schedules it there. */
    void onThreadOf(Player player, Runnable block) {
        if (onOwnThread(player)) {
            block.run();
            return;
        }
        try {
            // atEntity can throw when the player is already gone; the block is then dropped.
            Scheduler.atEntity(this, player, block);
        } catch (RuntimeException retired) {
            // the player left in the meantime
        }
    }

    // ===== The counting door ================================================================

    /**
     * The one door all progress goes through - quest events, walking, time played and selling
     * alike - callable from any thread. On the player's own thread his day is brought up to date
     * first; what follows a hit always runs on his thread.
     */
    void count(Player player, QuestType type, String target, long amount) {
        // Zero and negative amounts never reach the store.
        if (amount <= 0) return;
        QuestPool pool = this.pool;
        // Types no loaded quest uses are rejected before any per-player check is made.
        if (!pool.uses(type) || !countsFor(player)) return;

        PlayerQuests quests = store.cached(player.getUniqueId());
        if (quests == null) return; // not loaded

        // ensureCurrent messages and pays the player, so it only runs here on his own thread.
        // Off-thread, add still gets the current day and week indices, but the rollover and its
        // payouts wait for a call that runs on his thread.
        boolean ownThread = onOwnThread(player);
        if (ownThread) ensureCurrent(player, quests);
        long now = now();
        Cycle cycle = this.cycle;
        List<PlayerQuests.Hit> hits = quests.add(pool, cycle.day(now), cycle.week(now), type, target, amount);
        if (hits.isEmpty()) return;
        if (ownThread) {
            afterProgress(player, hits);
        } else {
            // The hits list is handed over as is; afterProgress checks again that the player is
            // still online.
            onThreadOf(player, () -> afterProgress(player, hits));
        }
    }

    /** What a count step leaves behind: messages, the bar, and with auto-claim also the rewards. */
    void afterProgress(Player player, List<PlayerQuests.Hit> hits) {
        if (!player.isOnline()) return; // left in the meantime
        QuestPool pool = this.pool;
        PlayerQuests.Hit shown = null; // the bar follows the first quest that moved without finishing
        for (var hit : hits) {
            // pool.get may return null for a quest removed from the file; questValues fills in the
            // removed texts in that case.
            Map<String, String> values = questValues(player, pool.get(hit.id()), hit.target(), hit.progress());
            if (hit.completed()) {
                // In click mode the completion line invites a click to the menu instead of paying
                // at once.
                if (claimAuto) message(player, "quest-complete", values);
                else clickable(player, "quest-complete-click", values);
                sound(player, "complete");
                // announce is false, because the completion message was already sent just above.
                if (claimAuto) claim(player, hit.weekly(), hit.index(), false);
            } else if (shown == null) {
                shown = hit;
            }
            // allDone can arrive on the same hit as the last completion. With auto-claim,
            // finishing the last daily quest then gives the quest message and its reward, followed
            // by the all-done message and the bonus claim.
            if (hit.allDone()) {
                Reward bonus = pool.bonus(hit.weekly());
                String key = hit.weekly() ? "all-done-weekly" : "all-done";
                // With an empty bonus there is nothing to click for, so the plain message is sent
                // even in click mode.
                if (claimAuto || bonus.empty()) message(player, key, values);
                else clickable(player, key + "-click", values);
                sound(player, "all-done");
                if (claimAuto) claimBonus(player, hit.weekly(), false);
            }
        }
        // The action bar only shows a quest that moved without finishing; a completion alone sends
        // no bar.
        if (shown != null && actionbar && !player.hasPermission(HIDE_ACTIONBAR_PERMISSION)) {
            Text.actionBar(player, text("progress-actionbar",
                    questValues(player, pool.get(shown.id()), shown.target(), shown.progress())));
        }
    }

    /**
     * Brings the {@link PlayerQuests} into the current day and week, pays out what the old ones
     * left unclaimed and announces the new quests.
     */
    void ensureCurrent(Player player, PlayerQuests quests) {
        long now = now();
        Cycle cycle = this.cycle;
        QuestPool pool = this.pool;
        PlayerQuests.Rollover rollover =
                quests.rollover(pool, cycle.day(now), cycle.week(now), ThreadLocalRandom.current());
        // No new day or week: no save, no payout, no message.
        if (rollover.nothing()) return;

        // Saved before anything is paid out.
        store.saveNow(player.getUniqueId(), quests);

        // Counts both the quests and the bonuses that actually had something to pay, for the one
        // summary message below.
        int collected = 0;
        for (var left : rollover.quests()) {
            var spec = pool.get(left.id());
            // Paid out as if claimed, at the full target.
            Map<String, String> values = questValues(player, spec, left.target(), left.target());
            // A removed quest pays Reward.NONE, which payout reports as nothing, so it is not
            // counted. silent is true, so each reward sends no claimed line and one summary
            // follows instead.
            if (payout(player, spec == null ? Reward.NONE : spec.reward(), values, "quest " + left.id(), true)) {
                collected++;
            }
        }
        // Each entry says whether the bonus left unclaimed is the weekly one (true) or the daily
        // one (false).
        for (boolean weekly : rollover.bonuses()) {
            Map<String, String> values = baseValues(player);
            if (payout(player, pool.bonus(weekly), values, (weekly ? "weekly" : "daily") + " bonus", true)) {
                collected++;
            }
        }
        if (collected > 0) {
            message(player, "unclaimed-paid", Map.of("count", String.valueOf(collected)));
        }

        // Unclaimed rewards are paid even if the player has just left; only the announcements need
        // him online.
        if (announceNew && player.isOnline()) {
            // New quests are announced, but not a player's first ones; the sound plays once.
            if (rollover.newDaily() && !rollover.firstDaily()) {
                clickable(player, "new-daily", baseValues(player));
                sound(player, "new-quests");
            }
            if (rollover.newWeekly() && !rollover.firstWeekly()) {
                clickable(player, "new-weekly", baseValues(player));
                // The sound plays once. When both boards are new and neither is a first, the daily
                // branch already played it, so the weekly branch stays silent.
                if (!rollover.newDaily() || rollover.firstDaily()) sound(player, "new-quests");
            }
        }
    }

    // ===== Scheduling ================================================================================

    private void checkReset() {
        long now = now();
        Cycle cycle = this.cycle;
        long day = cycle.day(now);
        long week = cycle.week(now);
        // Only a change is looked for, in either value; the direction of the change is not
        // checked.
        if (day == lastDay && week == lastWeek) return;
        // Updated before anything is scheduled, so the next pass does not repeat this turn.
        lastDay = day;
        lastWeek = week;
        // Every loaded player is brought into the new day on his own entity thread.
        for (Player player : List.copyOf(Bukkit.getOnlinePlayers())) {
            PlayerQuests quests = store.cached(player.getUniqueId());
            // Players still loading are skipped; joined runs ensureCurrent for them once their
            // load completes.
            if (quests == null) continue;
            try {
                // The quests object is the one cached at this pass, captured by the task.
                Scheduler.atEntity(this, player, () -> {
                    if (player.isOnline()) ensureCurrent(player, quests);
                });
            } catch (RuntimeException retired) {
                // left while the pass was running
            }
        }
    }

    private void pollAll() {
        // Walking, time played and selling are not events - they are polled per player.
        QuestPool pool = this.pool;
        // When no loaded quest is of a polled type, the whole pass is skipped, and the baselines
        // are dropped, so what happens meanwhile never counts once a polled type is back.
        if (!pool.uses(QuestType.WALK) && !pool.uses(QuestType.PLAYTIME) && !pool.uses(QuestType.SELL)) {
            tracker.forgetAll();
            return;
        }
        for (Player player : List.copyOf(Bukkit.getOnlinePlayers())) {
            try {
                Scheduler.atEntity(this, player, () -> {
                    // The pool captured for this pass is the one the tracker polls against, even
                    // if a reload swaps it before the task runs.
                    if (player.isOnline()) tracker.poll(player, pool);
                });
            } catch (RuntimeException retired) {
                // left while the pass was running
            }
        }
    }

    // ===== Claiming =========================================================================

    /**
     * Claims one quest's reward. The slot is marked as claimed first; when the economy refuses
     * the money the mark is taken back, otherwise it is saved before items and commands go out.
     *
     * @return whether the claim went through
     */
    boolean claim(Player player, boolean weekly, int slot, boolean announce) {
        PlayerQuests quests = store.cached(player.getUniqueId());
        if (quests == null) return false; // not loaded

        // The index names the current day or week. The same value goes to beginClaim and, on
        // refusal, to revertClaim, so both work on one period.
        long index = cycle.index(weekly, now());
        var claim = quests.beginClaim(weekly, slot, index);
        // beginClaim returns null when the slot holds nothing to claim for this period.
        if (claim == null) return false; // nothing to claim in this slot

        var spec = pool.get(claim.id());
        Map<String, String> values = questValues(player, spec, claim.target(), claim.target());

        // A removed quest pays no money; payMoney returns 0 for amounts that are not above zero.
        double money = payMoney(player, spec == null ? 0 : spec.reward().money(),
                "quest " + claim.id(), values);
        // -1 is the refused value of payMoney, which has already told the player the reason.
        if (money < 0) {
            // The economy refused - the quest can be claimed again, and the player was told why.
            quests.revertClaim(weekly, slot, index);
            return false;
        }

        // The claimed mark is stored before items and commands go out.
        store.saveNow(player.getUniqueId(), quests);

        if (announce) message(player, "claimed", values);
        // deliver gets the amount actually paid, so a missing economy shows no money line.
        deliver(player, spec == null ? Reward.NONE : spec.reward(), values, money);
        sound(player, "claimed");
        return true;
    }

    /** The bonus of a fully done day or week - the same routine. */
    boolean claimBonus(Player player, boolean weekly, boolean announce) {
        PlayerQuests quests = store.cached(player.getUniqueId());
        if (quests == null) return false; // not loaded

        long index = cycle.index(weekly, now());
        // beginBonus returns false when the bonus is not ready for this period or was already
        // taken.
        if (!quests.beginBonus(weekly, index)) return false;

        Reward reward = pool.bonus(weekly);
        Map<String, String> values = baseValues(player);
        double money = payMoney(player, reward.money(), (weekly ? "weekly" : "daily") + " bonus", values);
        if (money < 0) {
            quests.revertBonus(weekly, index);
            return false;
        }
        store.saveNow(player.getUniqueId(), quests);

        // An empty bonus still counts as claimed and returns true, but sends no message and no
        // sound.
        if (!reward.empty()) {
            message(player, weekly ? "bonus-claimed-weekly" : "bonus-claimed", values);
            deliver(player, reward, values, money);
            sound(player, "claimed");
        }
        return true;
    }

    /** Claims everything that can be claimed - done slots and the completion bonuses. */
    int claimAll(Player player) {
        // The view is taken once; slot state 1 and bonus 1 both mean done but not yet claimed.
        PlayerQuests.View view = viewOf(player);
        int collected = 0;
        // Daily first, then weekly; within a board the slots are claimed before its bonus.
        for (boolean weekly : new boolean[]{false, true}) {
            List<PlayerQuests.SlotView> slots = view.board(weekly).slots();
            for (int i = 0; i < slots.size(); i++) {
                // The list position i is used as the slot number for claim.
                if (slots.get(i).state() == PlayerQuests.DONE && claim(player, weekly, i, true)) collected++;
            }
            if (view.board(weekly).bonus() == PlayerQuests.BONUS_EARNED && claimBonus(player, weekly, true)) collected++;
        }
        return collected;
    }

    /**
     * Pays out a reward that was left unclaimed at the change of day. A refused money part is
     * logged and dropped; items and commands still go out.
     *
     * @return whether there was anything to pay out
     */
    private boolean payout(Player player, Reward reward, Map<String, String> values, String what, boolean silent) {
        // An empty reward returns false, so the rollover summary does not count it.
        if (reward.empty()) return false;

        // A refusal here still sends the player the economy-refused message, even when silent is
        // true.
        double money = payMoney(player, reward.money(), what, values);
        if (money < 0) {
            getLogger().warning("The economy refused " + EconomyHook.format(reward.money())
                    + " for the " + what + " of " + player.getName()
                    + " at the change of day - the money part is lost, items and commands"
                    + " still go out.");
            money = 0; // a failed payout is no reason to leave out items and commands as well
        }

        if (!silent) message(player, "claimed", values);
        deliver(player, reward, values, money);
        return true;
    }

    /**
     * Credits the money part.
     *
     * @return the amount paid, 0 when nothing was due or could be paid, -1 when the economy refused
     */
    private double payMoney(Player player, double amount, String what, Map<String, String> values) {
        // Written as !(amount > 0), so zero, negative amounts and NaN all return 0 without
        // touching the economy.
        if (!(amount > 0)) return 0;
        EconomyHook.Booking booking = economy().credit(player, amount);
        if (booking.refused()) {
            // A copy, so the caller's map is not given a reason entry.
            var with = new HashMap<>(values);
            with.put("reason", booking.reason());
            message(player, "economy-refused", with);
            sound(player, "deny");
            return -1;
        }
        // Neither refused nor done: the outcome is either no economy or an amount the economy did
        // not accept.
        if (!booking.done()) {
            // no economy or no valid amount - nothing is paid, but it is logged
            getLogger().warning("The " + what + " pays " + EconomyHook.format(amount) + " but "
                    + (booking.outcome() == EconomyHook.Outcome.NO_ECONOMY
                            ? "no Vault economy is installed" : "that is not an amount")
                    + " - nothing was paid to " + player.getName() + ".");
            return 0;
        }
        return amount;
    }

    private void deliver(Player player, Reward reward, Map<String, String> values, double money) {
        // The money line is sent only when something was actually paid.
        if (money > 0) {
            message(player, "claimed-money", Map.of("money", EconomyHook.format(money)));
        }
        List<ItemStack> stacks = reward.build(values, getLogger());
        if (!stacks.isEmpty()) {
            List<String> lines = new ArrayList<>();
            // Lines show the amounts as built, before giving. For example, 100 stone reads "100x
            // Stone" even if part of it is dropped.
            for (ItemStack stack : stacks) lines.add(stack.getAmount() + "x " + itemName(stack));
            // give places the items and returns how many had no room and were dropped.
            int overflow = give(player, stacks);
            message(player, "claimed-items", Map.of("items", String.join("&7, &f", lines)));
            if (overflow > 0) {
                message(player, "items-dropped", Map.of("amount", String.valueOf(overflow)));
            }
        }
        runCommands(reward, values);
    }

    /**
     * Into the inventory, with the rest dropped at the player's feet.
     *
     * @return how many items were dropped
     */
    private int give(Player player, List<ItemStack> stacks) {
        int overflow = 0;
        for (ItemStack stack : stacks) {
            // For example, 100 stone with a stack size of 64 goes in as 64 and then 36. If only 20
            // of the 36 fit, 16 are dropped and 16 is added to overflow.
            int left = stack.getAmount();
            // At least 1, so a stack size of 0 cannot keep left from shrinking and loop forever.
            int maxStack = Math.max(1, stack.getMaxStackSize());
            // Split into stacks no larger than the item allows
            while (left > 0) {
                // Each part is a clone, so the stack the caller passed in keeps its amount.
                ItemStack part = stack.clone();
                part.setAmount(Math.min(left, maxStack));
                left -= part.getAmount();
                Map<Integer, ItemStack> rejected = player.getInventory().addItem(part);
                for (ItemStack rest : rejected.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), rest);
                    overflow += rest.getAmount();
                }
            }
        }
        // Sends the changed inventory to the client after all parts are in.
        player.updateInventory();
        return overflow;
    }

    /** Runs the reward's commands from the console on the global scheduler. */
    private void runCommands(Reward reward, Map<String, String> values) {
        if (reward.commands().isEmpty()) return;
        // Placeholders are filled in here, before the commands are scheduled.
        var commands = new ArrayList<String>();
        // Placeholders are filled on the calling thread, from the values map as it is now.
        for (String line : reward.commands()) commands.add(Text.apply(line, values));
        // All commands run in order in one task on the global scheduler, sent as the console.
        Scheduler.global(this, () -> {
            for (String command : commands) {
                try {
                    // dispatchCommand returns false for a command the server does not know; that
                    // is only logged.
                    if (!Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command)) {
                        getLogger().warning("Quest reward: the server did not know the command /" + command);
                    }
                } catch (RuntimeException e) {
                    getLogger().log(Level.WARNING, "Quest reward: the command /" + command + " failed", e);
                }
            }
        });
    }

    // ===== Connecting ===============================================================================

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        // MONITOR priority, so the load starts after every other plugin has handled the join.
        joined(event.getPlayer(), true);
    }

    /**
     * Loads a player's quests and brings them into the current day on his thread. Players already
     * online at start-up come in with {@code firstTime} false and get no reminder.
     */
    private void joined(Player player, boolean firstTime) {
        UUID who = player.getUniqueId();
        // The store is told of the join before the load is requested.
        store.joined(who);
        // Whatever thread the callback runs on, the rollover is scheduled onto the player's entity
        // thread.
        store.load(who, player.getName(), quests -> {
            try {
                Scheduler.atEntity(this, player, () -> {
                    if (player.isOnline()) ensureCurrent(player, quests);
                });
                // Only fresh joins with reminders enabled get one; players brought in at start-up
                // return here.
                if (!firstTime || !reminder) return;
                // The delay runs through Scheduler.later and then hops to the entity thread. The
                // default of 3 seconds is 60 ticks.
                Scheduler.later(this, () -> Scheduler.atEntity(this,
                        player, () -> remind(player)), reminderDelayTicks);
            } catch (RuntimeException retired) {
                // the player left in the meantime
            }
        });
    }

    /** Reminds the player of open or claimable quests after joining. */
    private void remind(Player player) {
        // reminder is checked again because a reload during the delay can switch it off.
        if (!reminder || !player.isOnline() || !player.hasPermission("skquests.use")) return;
        PlayerQuests.View view = viewOf(player);
        // open counts daily quests only, while done counts claimable quests on both boards.
        int open = view.daily().slots().size() - view.daily().finished();
        int done = view.daily().claimable() + view.weekly().claimable();
        // The claim reminder is for click mode only; with auto-claim, done quests have already
        // been paid. For example, 0 open and 2 claimable in auto mode sends nothing and plays no
        // sound.
        if (done > 0 && !claimAuto) {
            clickable(player, "reminder-claim", baseValues(player));
        } else if (open > 0) {
            clickable(player, "reminder", baseValues(player));
        } else {
            return;
        }
        sound(player, "reminder");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // Both the store and the tracker drop what they hold for this player.
        UUID who = event.getPlayer().getUniqueId();
        store.quit(who);
        tracker.forget(who);
    }

    // ===== Menu =====================================================================================

    void openMenu(Player player) {
        PlayerQuests quests = store.cached(player.getUniqueId());
        if (quests == null) {
            // Not loaded yet - the menu opens once it is
            store.load(player.getUniqueId(), player.getName(), loaded -> {
                try {
                    Scheduler.atEntity(this, player, () -> openMenu(player));
                } catch (RuntimeException retired) {
                    // the player left in the meantime
                }
            });
            return;
        }
        if (!player.isOnline()) return; // left in the meantime
        // Never opened on a stale day.
        ensureCurrent(player, quests);
        sound(player, "menu-open");
        // Opens after ensureCurrent, so the menu reads boards already moved into the current day
        // and week.
        new QuestsMenu(player, this).open();
    }

    // ===== Placeholders ======================================================================

    /**
     * The values every message can use: the player, the totals and the times to the next resets.
     * The values of a single quest are added by {@link #questValues}.
     */
    Map<String, String> baseValues(Player player) {
        var values = new HashMap<String, String>();
        values.put("player", player.getName());
        values.put("uuid", player.getUniqueId().toString());
        PlayerQuests.View view = viewOf(player);
        long now = now();
        Cycle cycle = this.cycle;
        values.put("daily_done", String.valueOf(view.daily().finished()));
        values.put("daily_total", String.valueOf(view.daily().slots().size()));
        // Open is total minus finished: 5 slots with 3 finished gives 2.
        values.put("daily_open", String.valueOf(view.daily().slots().size() - view.daily().finished()));
        values.put("weekly_done", String.valueOf(view.weekly().finished()));
        values.put("weekly_total", String.valueOf(view.weekly().slots().size()));
        values.put("weekly_open", String.valueOf(view.weekly().slots().size() - view.weekly().finished()));
        // Both countdowns come from the same now, formatted by the configured time text.
        values.put("daily_reset", timeText.format(secondsUntil(cycle.nextReset(false, now), now)));
        values.put("weekly_reset", timeText.format(secondsUntil(cycle.nextReset(true, now), now)));
        values.put("completed", String.valueOf(view.completed()));
        values.put("claimable", String.valueOf(view.daily().claimable() + view.weekly().claimable()));
        // %open% is the number of open daily quests
        values.put("open", values.get("daily_open"));
        return values;
    }

    /** The whole seconds up to a boundary, rounded up and never negative. */
    private static long secondsUntil(long boundary, long now) {
        // Rounds up to whole seconds: 1500 ms ahead gives (1500 + 999) / 1000 = 2, exactly 1000 ms
        // gives 1, and a boundary already passed gives 0.
        return Math.max(0, (boundary - now + 999L) / 1000L);
    }

    /** {@link #baseValues} plus the quest, its target and its progress. */
    Map<String, String> questValues(Player player, QuestDef quest, long target, long progress) {
        Map<String, String> values = baseValues(player);
        values.put("amount", String.valueOf(target));
        values.put("progress", String.valueOf(Math.min(progress, target)));
        // Progress 7 of 20 gives 35; 25 of 20 gives 100; a target of 0 gives 0 instead of dividing
        // by zero.
        values.put("percent", String.valueOf(target <= 0 ? 0 : Math.min(100, progress * 100 / target)));
        // bar gets the uncapped progress; it caps the filled part itself.
        values.put("bar", bar(progress, target));
        if (quest == null) { // a quest that was removed from the file
            values.put("name", text("removed-name", Map.of()));
            values.put("quest", "");
            values.put("difficulty", "");
            values.put("target", "");
        } else {
            values.put("quest", quest.id());
            // targetName and difficultyName are filled in before the name, so the name can use
            // %target% and %difficulty% as well.
            values.put("target", targetName(quest));
            values.put("difficulty", difficultyName(quest.difficulty()));
            // The name may use the other values, such as %amount%
            values.put("name", Text.apply(quest.name(), values));
        }
        return values;
    }

    /** The progress bar, as it appears in messages and in {@code %skquests_..._bar%}. */
    String bar(long have, long need) {
        // A local copy, so the filled and empty parts add up to the same length even if a reload
        // changes it.
        int barLength = this.barLength;
        // Length 20 with 7 of 20 gives 140 / 20 = 7 filled and 13 empty, so the result is barDone,
        // 7 symbols, barTodo, then 13 symbols. need 0 gives all empty, and over-target progress is
        // capped at the full length.
        int done = need <= 0 ? 0 : (int) Math.min(barLength, have * barLength / need);
        var bar = new StringBuilder(barDone);
        bar.append(barSymbol.repeat(done));
        bar.append(barTodo);
        bar.append(barSymbol.repeat(barLength - done));
        return bar.toString();
    }

    /** {@code %difficulty%} - the name from the {@code difficulties} section, or, lacking one, its own. */
    String difficultyName(String key) {
        // Looks up difficulties.<key>. A missing or empty name falls back to pretty, so
        // "very_hard" becomes "Very Hard".
        String name = config().yaml().getString("difficulties." + key, "");
        return name == null || name.isEmpty() ? pretty(key) : name;
    }

    /** What {@code %target%} says: the quest's own target name, the "any" text, or the first target. */
    String targetName(QuestDef quest) {
        if (!quest.targetName().isBlank()) return quest.targetName();
        if (quest.targets().any()) {
            // Entity quests use the any-mob text; every other kind uses any-item.
            return text(quest.type().kind == QuestType.Kind.ENTITY
                    ? "any-mob" : "any-item", Map.of());
        }
        return pretty(quest.targets().first());
    }

    /** {@code stone} and {@code minecraft:oak_log} into {@code Stone} and {@code Oak Log}. */
    static String pretty(String raw) {
        // "#minecraft:oak_log" loses the "#" and everything up to the colon, leaving "oak_log",
        // which becomes "Oak Log". null gives "", and empty words from doubled separators are
        // skipped.
        String name = raw == null ? "" : raw.trim();
        if (name.startsWith("#")) name = name.substring(1);
        int colon = name.indexOf(':');
        if (colon >= 0) name = name.substring(colon + 1);
        var out = new StringBuilder();
        for (String word : name.toLowerCase(java.util.Locale.ROOT).split("[_ ]")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** The item's own display name if it has one, otherwise its material name made readable. */
    static String itemName(ItemStack stack) {
        var meta = stack.getItemMeta();
        if (meta != null && meta.hasDisplayName()) return meta.getDisplayName();
        // DIAMOND_SWORD becomes "Diamond Sword".
        return pretty(stack.getType().name());
    }

    /**
     * The objective as it is drawn - the quest's own description, or the generic line from
     * {@code quest-text} for its type, filled in with the given values.
     */
    List<String> description(QuestDef quest, Map<String, String> values) {
        var lines = new ArrayList<String>();
        if (quest == null) {
            // An empty removed-description text gives no lines at all.
            String line = text("removed-description", values);
            if (!line.isEmpty()) lines.add(line);
            return lines;
        }
        // The quest's own description, when present, replaces the generic line completely.
        if (!quest.description().isEmpty()) {
            for (String line : quest.description()) lines.add(Text.apply(line, values));
            return lines;
        }
        // No description of its own - the generic line for the type, if there is one.
        String generic = config().yaml().getString("quest-text." + quest.type().key, "");
        if (generic != null && !generic.isEmpty()) lines.add(Text.apply(generic, values));
        return lines;
    }

    /**
     * The reward as menu lines: its own description, or the money and item lines from
     * {@code menu-quests.yml}.
     */
    List<String> rewardLines(Player player, Reward reward, MenuFile file, Map<String, String> values) {
        var lines = new ArrayList<String>();
        // The reward's own description, when present, replaces the money and item lines
        // completely.
        if (!reward.description().isEmpty()) {
            for (String line : reward.description()) lines.add(Text.apply(line, values));
            return lines;
        }
        if (reward.money() > 0) {
            lines.add(Text.apply(file.moneyLine(), Map.of("money", EconomyHook.format(reward.money()))));
        }
        // One line per built stack, using the amount and name as built.
        for (ItemStack stack : reward.build(values, getLogger())) {
            lines.add(Text.apply(file.itemLine(), Map.of(
                    "amount", String.valueOf(stack.getAmount()), "item", itemName(stack))));
        }
        return lines;
    }

    /** {@link #baseValues} plus status and rewards of the daily and the weekly bonus. */
    Map<String, String> menuValues(Player player, PlayerQuests.View view, MenuFile file) {
        Map<String, String> values = baseValues(player);
        QuestPool pool = this.pool;
        for (boolean weekly : new boolean[]{false, true}) {
            String key = weekly ? "weekly" : "daily";
            // Bonus states: 0 locked, 1 done but unclaimed, 2 claimed.
            int bonus = view.board(weekly).bonus();
            var reward = pool.bonus(weekly);
            // An empty reward shows bonus-none. State 2 shows claimed. State 1 shows ready in
            // click mode but claimed in auto mode. Anything else shows locked.
            String state = reward.empty() ? "bonus-none"
                    : bonus == PlayerQuests.BONUS_CLAIMED ? "bonus-claimed-status"
                    : bonus == PlayerQuests.BONUS_EARNED ? (claimAuto ? "bonus-claimed-status" : "bonus-ready") : "bonus-locked";
            // The status text is filled from values; on the weekly pass those already hold the
            // daily entries.
            values.put(key + "_bonus_status", text(state, values));
            // Each reward line becomes one comma-separated entry.
            values.put(key + "_bonus", String.join("&7, ", rewardLines(player, reward, file, values)));
        }
        return values;
    }

    /**
     * The icon of one quest slot: its look from {@code menu-quests.yml} for the slot's state, the
     * material from the quest unless the look sets one.
     */
    ItemStack questIcon(Player player, MenuFile file, PlayerQuests.SlotView slot) {
        QuestDef spec = pool.get(slot.id());
        // Slot state 0 is open, 1 done and 2 claimed; a quest missing from the pool shows the
        // removed look whatever the slot state.
        MenuFile.State state = spec == null ? MenuFile.State.REMOVED
                : slot.state() == PlayerQuests.OPEN ? MenuFile.State.OPEN
                : slot.state() == PlayerQuests.DONE ? MenuFile.State.DONE : MenuFile.State.CLAIMED;
        MenuFile.Decor decor = file.decor(state);
        // The look's own material wins; otherwise icon picks one from the quest.
        Material material = decor.material() != null ? decor.material() : icon(spec);
        ItemStack stack = new ItemStack(material);
        var meta = stack.getItemMeta();
        // Without meta, the bare material is returned, with no name or lore.
        if (meta == null) return stack;

        Map<String, String> values = questValues(player, spec, slot.target(), slot.progress());
        if (!decor.name().isEmpty()) {
            meta.setDisplayName(Text.item(
                    net.beltaza.quests.lib.text.Placeholders.imMenue(Text.apply(decor.name(), values))));
        }
        List<String> lore = new ArrayList<>();
        for (String line : decor.lore()) {
            String trimmed = line.trim();
            // A lore line that is exactly %description% or %rewards% once trimmed is replaced by
            // whole lists of lines; any other line is filled in as one line.
            if (trimmed.equals("%description%")) {
                lore.addAll(description(spec, values));
            } else if (trimmed.equals("%rewards%")) {
                // A removed quest has no reward lines.
                lore.addAll(spec == null ? List.<String>of() : rewardLines(player, spec.reward(), file, values));
            } else {
                lore.add(Text.apply(line, values));
            }
        }
        if (!lore.isEmpty()) meta.setLore(Text.lore(
                net.beltaza.quests.lib.text.Placeholders.imMenue(lore)));
        // The glow is a hidden enchantment
        if (decor.glow()) meta.addEnchant(org.bukkit.enchantments.Enchantment.UNBREAKING, 1, true);
        // The flags hide the glow enchantment and the item's attribute and extra tooltip lines.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS,
                ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
        stack.setItemMeta(meta);
        // The finished icon goes through Menu.displayOnly before it is returned.
        return Menu.displayOnly(stack);
    }

    /** The icon of a quest - a fixed one if there is one, otherwise what the thing stands for. */
    static Material icon(QuestDef quest) {
        // A removed quest is drawn as a barrier.
        if (quest == null) return Material.BARRIER;
        if (quest.icon() != null) return quest.icon();
        // Only for quests with named targets that are not entity quests, since mob names are no
        // materials.
        if (!quest.targets().any() && quest.type().kind != QuestType.Kind.ENTITY) {
            // The first target that is an item - blocks such as WATER have none
            for (String candidate : quest.targets().names()) {
                Material material = Material.matchMaterial(candidate);
                // matchMaterial returns null for unknown names; names that are not items, or are
                // air, are passed over.
                if (material != null && material.isItem() && !material.isAir()) return material;
            }
        }
        // Otherwise the kind of quest decides
        return switch (quest.type()) {
            case BREAK -> Material.IRON_PICKAXE;
            case KILL -> Material.IRON_SWORD;
            case KILL_PLAYER -> Material.DIAMOND_SWORD;
            case FISH -> Material.FISHING_ROD;
            case CRAFT -> Material.CRAFTING_TABLE;
            case SMELT -> Material.FURNACE;
            case WALK -> Material.LEATHER_BOOTS;
            case SELL -> Material.GOLD_INGOT;
            case PLAYTIME -> Material.CLOCK;
        };
    }

    /** Prefix + message + the click to the menu - the shape of every line that invites a click. */
    void clickable(Player player, String key, Map<String, String> values) {
        String message = text(key, values);
        // An empty text means the message is switched off, so nothing is sent.
        if (message.isEmpty()) return;
        // The click runs /quests, and the hover text comes from click-hover.
        Text.sendClickable(player, prefix() + message, "/quests", text("click-hover", values));
    }

    // ===== PlaceholderAPI ===================================================================

    /** Answers {@code %skquests_<key>%}; null for a key this plugin does not know. */
    String placeholder(OfflinePlayer who, String full) {
        // Keys are lower-cased, so %skquests_Weekly_Done% and %skquests_weekly_done% answer alike.
        String key = full.toLowerCase(java.util.Locale.ROOT);
        long now = now();
        Cycle cycle = this.cycle;
        // The four reset keys need no player and are answered even for one who is not loaded.
        if (key.equals("reset")) return Text.chat(timeText.format(secondsUntil(cycle.nextReset(false, now), now)));
        if (key.equals("reset_seconds")) return String.valueOf(secondsUntil(cycle.nextReset(false, now), now));
        if (key.equals("weekly_reset")) return Text.chat(timeText.format(secondsUntil(cycle.nextReset(true, now), now)));
        if (key.equals("weekly_reset_seconds")) return String.valueOf(secondsUntil(cycle.nextReset(true, now), now));

        // who may be null; that is treated the same as a player who is not loaded.
        PlayerQuests quests = who == null ? null : store.cached(who.getUniqueId());
        if (quests == null) {
            // Not loaded: a known key is empty, an unknown one stays unanswered
            return known(key) ? "" : null;
        }
        PlayerQuests.View view = quests.view();
        // "weekly_done" reads the weekly board with rest "done"; a plain "done" reads the daily
        // board.
        boolean weekly = key.startsWith("weekly_");
        String rest = weekly ? key.substring("weekly_".length()) : key;

        PlayerQuests.BoardView board = view.board(weekly);
        switch (rest) {
            case "done": return String.valueOf(board.finished());
            case "open": return String.valueOf(board.slots().size() - board.finished());
            case "total": return String.valueOf(board.slots().size());
            case "claimable": return String.valueOf(board.claimable());
            // An empty board is never all done.
            case "all_done": return String.valueOf(!board.slots().isEmpty()
                    && board.finished() == board.slots().size());
            case "completed": return String.valueOf(view.completed());
        }

        // <field>_<slot>, slots counted from 1
        int separator = rest.lastIndexOf('_');
        // An underscore at position 0, or none at all, leaves no field name.
        if (separator <= 0) return null;
        String field = rest.substring(0, separator);
        int slot;
        try {
            slot = Integer.parseInt(rest.substring(separator + 1)) - 1;
        } catch (NumberFormatException e) {
            return null;
        }
        // Unknown fields return null before the slot is checked, so they stay unanswered rather
        // than empty.
        if (!List.of("name", "progress", "amount", "percent", "bar", "state", "difficulty").contains(field)) return null;
        if (slot < 0 || slot >= board.slots().size()) return ""; // no such slot

        PlayerQuests.SlotView row = board.slots().get(slot);
        QuestDef spec = pool.get(row.id());
        // Capped, so progress 25 of 20 reads "20/20".
        long progress = Math.min(row.progress(), row.target());
        return switch (field) {
            // The name is filled in with %amount% only, not the full set of message values.
            case "name" -> Text.chat(spec == null ? text("removed-name", Map.of()) : Text.apply(spec.name(), Map.of("amount", String.valueOf(row.target()))));
            case "progress" -> progress + "/" + row.target();
            case "amount" -> String.valueOf(row.target());
            // Math.max(1, target) keeps a target of 0 from dividing by zero.
            case "percent" -> String.valueOf(Math.min(100, progress * 100 / Math.max(1, row.target())));
            case "bar" -> Text.chat(bar(progress, row.target()));
            case "state" -> Text.chat(text(stateKey(row.state()), Map.of()));
            case "difficulty" -> Text.chat(spec == null ? "" : difficultyName(spec.difficulty()));
            default -> null;
        };
    }

    /** Whether the key is one this plugin answers. */
    private static boolean known(String key) {
        // Mirrors the prefix and field rules of placeholder, so a player who is not loaded gets ""
        // for the same keys that a loaded one would have answered.
        String rest = key.startsWith("weekly_") ? key.substring("weekly_".length()) : key;
        if (List.of("done", "open", "total", "claimable", "all_done", "completed").contains(rest)) return true;
        int separator = rest.lastIndexOf('_');
        return separator > 0 && List.of("name", "progress", "amount", "percent", "bar", "state", "difficulty")
                .contains(rest.substring(0, separator));
    }

    /** Which file key a slot state has - shared by the placeholder and the menu. */
    static String stateKey(int state) {
        // State 0, and any value other than 1 or 2, reads as open.
        return switch (state) {
            case PlayerQuests.DONE -> "state-done";
            case PlayerQuests.CLAIMED -> "state-claimed";
            default -> "state-open";
        };
    }
}
