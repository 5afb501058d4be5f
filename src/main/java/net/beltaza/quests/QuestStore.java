/*
 * Keeps a cache of loaded player quest data and runs every storage read and write on one worker
 * thread, one task at a time in submission order. joined must come before load, or the read result
 * is not cached; quit removes the player, bumps their generation counter and saves the data if it
 * is dirty. A per-player generation counter lets resetOffline invalidate reads that are already
 * queued: load records the counter on the calling thread and caches only if it is unchanged and
 * the player is still online. Callbacks run on the worker thread. shutdown drains the queue and
 * then writes every cached entry synchronously.
 */
package net.beltaza.quests;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.logging.Level;

import net.beltaza.quests.lib.storage.Storage;

import org.bukkit.plugin.Plugin;

/** Liest und schreibt den Quest-Fortschritt der Spieler auf einem eigenen Thread. */
final class QuestStore {

    /**
     * Storage namespace for all player records; each record is keyed by the player's UUID string.
     */
    static final String NS = "quests-players";

    private final Plugin plugin;
    private final Storage storage;
    private final Map<UUID, PlayerQuests> cache = new ConcurrentHashMap<>();
    /** Zählt hoch, sobald eine Admin-Zurücksetzung die Daten umschreibt. */
    private final Map<UUID, AtomicLong> generation = new ConcurrentHashMap<>();
    private final Set<UUID> online = ConcurrentHashMap.newKeySet();
    /**
     * A single thread runs tasks strictly in submission order, so a save queued before a read of
     * the same player finishes first.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "SKQuests-Storage"));

    QuestStore(Plugin plugin, Storage storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    /** Null, solange die Daten noch nicht geladen sind. */
    PlayerQuests cached(UUID playerId) {
        return cache.get(playerId);
    }

    Map<UUID, PlayerQuests> all() {
        return cache;
    }

    private long gen(UUID player) {
        // The counter is created at 0 on first access.
        return generation.computeIfAbsent(player, x -> new AtomicLong()).get();
    }

    private void bump(UUID player) {
        generation.computeIfAbsent(player, x -> new AtomicLong()).incrementAndGet();
    }

    /** Vor dem Laden aufrufen: nur Lesungen für Spieler, die online sind, landen im Cache. */
    void joined(UUID player) {
        online.add(player);
    }

    /** Lädt im Hintergrund; der Consumer läuft auf dem Worker-Thread. */
    void load(UUID playerId, String name, Consumer<PlayerQuests> then) {
        // Captured before queueing, so a reset bumped after this call but before the read runs is
        // detected in the task.
        long expected = gen(playerId);
        submit(() -> {
            PlayerQuests pq = PlayerQuests.fromFields(storage.read(NS, playerId.toString()), name);
            pq.name(name);
            // Nur cachen, wenn der Spieler noch online ist und keine Zurücksetzung dazwischenkam.
            if (online.contains(playerId) && gen(playerId) == expected) {
                // If another load cached an entry first, that instance is kept and passed to the
                // consumer, so every caller works on the same object.
                PlayerQuests raced = cache.putIfAbsent(playerId, pq);
                if (raced != null) {
                    pq = raced;
                }
            }
            // A null consumer is allowed.
            if (then != null) {
                then.accept(pq);
            }
        }, "read the quests of " + name + " (" + playerId + ")");
    }

    /** Schreibt die Daten eines Spielers sofort und flusht. */
    void saveNow(UUID playerId, PlayerQuests pq) {
        Map<String, String> fields = pq.takeFields(); // auf dem aufrufenden Thread nehmen, nicht im Task
        submit(() -> {
            storage.write(NS, playerId.toString(), fields);
            storage.flush();
        }, "save the quests of " + playerId);
    }

    /** Schreibt alle geänderten Einträge aus dem Cache. */
    void saveDirty() {
        // The scan runs on the worker, so it sees the cache as it is when the task runs, not when
        // it was queued.
        submit(() -> {
            boolean any = false;
            for (Map.Entry<UUID, PlayerQuests> e : cache.entrySet()) {
                if (e.getValue().dirty()) {
                    storage.write(NS, e.getKey().toString(), e.getValue().takeFields());
                    any = true;
                }
            }
            if (any) {
                storage.flush(); // ein Sync für alle statt eines pro Datensatz
            }
        }, "save quest progress");
    }

    /** Nimmt den Spieler aus dem Cache und speichert ihn, falls sich etwas geändert hat. */
    void quit(UUID playerId) {
        // Vor dem Speichern, damit eine noch laufende Lesung den Spieler nicht zurück in den Cache legt.
        online.remove(playerId);
        // Bumped, not dropped, so a read still queued from before the quit never matches the count
        // of a later join.
        bump(playerId);
        PlayerQuests pq = cache.remove(playerId);
        // Clean entries are dropped without a write.
        if (pq != null && pq.dirty()) {
            saveNow(playerId, pq);
        }
    }

    /**
     * Setzt die gewählten Zeiträume eines Spielers direkt im Speicher zurück. Der Consumer
     * erfährt, ob es überhaupt einen Eintrag gab.
     */
    void resetOffline(UUID playerId, boolean daily, boolean weekly, Consumer<Boolean> then) {
        // Laufende Lesungen verwerfen, damit sie keinen alten Stand in den Cache legen.
        bump(playerId);
        // Works on the stored record, not on the cache, and calls then on the worker thread.
        submit(() -> {
            Map<String, String> fields = storage.read(NS, playerId.toString());
            // An empty record means nothing is stored for this player, so nothing is written.
            if (fields.isEmpty()) {
                then.accept(false);
                return;
            }
            // 'd' and 'w' are the field prefixes of the daily and weekly period. A daily-only
            // reset removes every 'd.*' field and writes d.period=-1 and d.count=0, leaving the
            // 'w.*' fields untouched.
            for (String prefix : new String[]{daily ? "d" : null, weekly ? "w" : null}) {
                if (prefix == null) {
                    continue;
                }
                // Alle Felder des Zeitraums löschen und ihn als abgelaufen markieren.
                fields.keySet().removeIf(k -> k.startsWith(prefix + "."));
                fields.put(prefix + ".period", "-1");
                fields.put(prefix + ".count", "0");
            }
            storage.write(NS, playerId.toString(), fields);
            storage.flush(); // sofort schreiben, nicht erst beim nächsten Autosave
            then.accept(true);
        }, "reset the quests of " + playerId);
    }

    /** Sucht einen Spieler über den gespeicherten Namen, ohne Groß-/Kleinschreibung. */
    void findByName(String name, Consumer<UUID> then) {
        submit(() -> {
            // Compares against the stored name field, lowercased with ROOT. The first matching row
            // with a valid UUID key wins, and null is passed on when no row matches.
            String wanted = name.toLowerCase(Locale.ROOT);
            UUID match = null;
            for (Map.Entry<String, Map<String, String>> row : storage.readAll(NS).entrySet()) {
                if (!row.getValue().getOrDefault("name", "").toLowerCase(Locale.ROOT).equals(wanted)) {
                    continue;
                }
                try {
                    match = UUID.fromString(row.getKey());
                } catch (IllegalArgumentException skipped) {
                    continue; // ein kaputter Schlüssel darf die Suche nicht stoppen
                }
                break;
            }
            then.accept(match);
        }, "look up the quests of " + name);
    }

    /**
     * Runtime exceptions inside a task are logged with its description and do not stop later
     * tasks. Tasks submitted after shutdown are rejected and only logged, so their consumers never
     * run.
     */
    private void submit(Runnable task, String what) {
        try {
            worker.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    plugin.getLogger().log(Level.WARNING, "Could not " + what, e);
                }
            });
        } catch (RejectedExecutionException e) {
            plugin.getLogger().warning("Could not " + what + ": the plugin is shutting down.");
        }
    }

    void shutdown() {
        worker.shutdown();
        try {
            // Waits for queued tasks, with a warning after 5 seconds, so the cache written below
            // is never overwritten by a task still running, nor written after the close.
            if (!worker.awaitTermination(5, TimeUnit.SECONDS)) {
                plugin.getLogger().warning("Quest records did not finish saving within 5s - still waiting.");
                worker.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Verbliebenes synchron - der Worker ist hier schon weg. Ein Fehler bei einem Spieler
        // hält die übrigen nicht auf.
        for (Map.Entry<UUID, PlayerQuests> entry : cache.entrySet()) {
            try {
                // Every cached entry is written here, dirty or not.
                storage.write(NS, entry.getKey().toString(), entry.getValue().takeFields());
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.SEVERE, "Quests of " + entry.getKey() + " could not be saved", e);
            }
        }
        try {
            storage.flush();
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not write the quest records on shutdown", e);
        }
        // Closed only after the flush attempt, even if that attempt failed.
        storage.close();
    }
}
