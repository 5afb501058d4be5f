/*
 * Loads the quest definitions, slot lists and bonus rewards from quests.yml and rolls each
 * player's quests from them. load first seeds the file from a jar template if it is missing. It
 * then reads daily and then weekly quests into one id-keyed map, normalises the slot lists and
 * bonuses, and builds a read-only pool that logs any shortages. The constructor works out in
 * advance which quest types and which non-crop blocks any distributable quest needs, so uses and
 * watchedBlocks are plain lookups. roll draws one weighted quest per slot without repeats and
 * picks a target amount from that quest's range.
 */
package net.beltaza.quests;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

import net.beltaza.quests.lib.config.ConfigFile;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** Alle Quests aus der quests.yml plus die Regeln, nach denen gewürfelt wird. */
final class QuestPool {

    /**
     * Jar resources are looked up as content/<language>/quests.yml, with the EN folder as the
     * fallback.
     */
    private static final String TEMPLATE_FOLDER = "content/";
    private static final String FILE = "quests.yml";
    /** Platzhalter in der Schwierigkeitsspalte: zieht dort irgendeine Schwierigkeit. */
    static final String ANY = "any";

    /** Jede Quest unter ihrer id. */
    private final Map<String, QuestDef> quests;
    /**
     * Difficulty names per slot, lowercased; an ANY entry lets a slot take any difficulty. Never
     * more than 27 entries, see slots.
     */
    private final List<String> dailySlots;
    private final List<String> weeklySlots;
    /**
     * When false, weekly quests stay in the map but are left out of used and watchedBlocks, and
     * load skips the weekly shortage check.
     */
    private final boolean weeklyEnabled;
    private final Reward dailyBonus;
    private final Reward weeklyBonus;
    /** Quest-Typen, die in diesem Bestand überhaupt vorkommen. */
    private final Set<QuestType> used;
    /** Blöcke, die ein Abbau-Quest beobachtet, ohne Feldfrüchte. */
    private final Set<String> watchedBlocks;

    private QuestPool(Map<String, QuestDef> quests, List<String> dailySlots, List<String> weeklySlots,
                      boolean weeklyEnabled, Reward dailyBonus, Reward weeklyBonus) {
        this.quests = quests;
        this.dailySlots = dailySlots;
        this.weeklySlots = weeklySlots;
        this.weeklyEnabled = weeklyEnabled;
        this.dailyBonus = dailyBonus;
        this.weeklyBonus = weeklyBonus;

        // The EnumSet is wrapped read-only below and backs uses.
        Set<QuestType> types = EnumSet.noneOf(QuestType.class);
        Set<String> blocks = new HashSet<>();
        for (QuestDef def : quests.values()) {
            if (def.weekly() && !weeklyEnabled) {
                continue; // Wird nie verteilt, also wird es nie beobachtet
            }
            types.add(def.type());
            if (def.type() == QuestType.BREAK) {
                // Only break quests contribute blocks, using the target names as Targets reports
                // them.
                for (String b : def.targets().names()) {
                    // Feldfrüchte landen nicht in den beobachteten Blöcken.
                    if (!Crops.is(b)) {
                        blocks.add(b);
                    }
                }
            }
        }
        this.used = Collections.unmodifiableSet(types);
        this.watchedBlocks = Set.copyOf(blocks);
    }

    /** Liest die quests.yml. Fehlt sie, wird sie vorher aus dem Beispiel im Jar angelegt. */
    static QuestPool load(Plugin plugin, boolean sellAvailable) {
        // Seeding runs first so that a fresh install reads the copied sample instead of finding no
        // file.
        seed(plugin);
        Logger log = plugin.getLogger();
        YamlConfiguration yaml = ConfigFile.shared(plugin, FILE).load(false).yaml();

        Map<String, QuestDef> quests = new LinkedHashMap<>();
        int skipped = 0;
        // Daily quests are read before weekly ones, so an id present in both sections keeps the
        // daily quest and logs the weekly one as a duplicate.
        for (boolean weekly : new boolean[]{false, true}) {
            String section = weekly ? "weekly" : "daily";
            ConfigurationSection list = yaml.getConfigurationSection(section + ".quests");
            if (list == null) {
                // Ohne Abschnitt bekommt niemand eine Tagesquest - das soll im Log auffallen.
                if (!weekly) {
                    log.warning("quests.yml has no `daily.quests:` section - nobody gets a quest. "
                            + "Delete the file and restart to get the examples back.");
                }
                continue;
            }
            // Entries that are not sections themselves, such as a plain value, are skipped without
            // a warning.
            for (String rawId : list.getKeys(false)) {
                ConfigurationSection body = list.getConfigurationSection(rawId);
                if (body == null) {
                    continue;
                }
                // Ids are trimmed and lowercased, so ' Mine_Logs' and 'mine_logs' collide and the
                // second is skipped as a duplicate.
                String id = rawId.trim().toLowerCase(Locale.ROOT);
                String where = "quests.yml " + section + "." + rawId;
                if (quests.containsKey(id)) {
                    log.warning(where + ": the id '" + id + "' is used twice - the second one is skipped.");
                    continue;
                }
                QuestDef def = readQuest(id, weekly, body, where, log);
                if (def == null) {
                    continue;
                }
                // Sell quests are dropped when sellAvailable is false; they are only counted here
                // and reported once after both sections.
                if (def.type() == QuestType.SELL && !sellAvailable) {
                    // Ohne SKSell könnte niemand diesen Quest je erfüllen.
                    skipped++;
                    continue;
                }
                quests.put(id, def);
            }
        }
        if (skipped > 0) {
            log.info(skipped + " sell quest(s) left out - they need SKSell, which is not installed.");
        }

        // A missing slots key yields an empty list, which means no quests are handed out for that
        // period.
        List<String> daily = slots(yaml.getStringList("daily.slots"), "daily", log);
        List<String> weekly = slots(yaml.getStringList("weekly.slots"), "weekly", log);
        // weekly.enabled defaults to true when the key is absent.
        boolean weeklyOn = yaml.getBoolean("weekly.enabled", true);
        Reward dailyBonus = Reward.read(yaml.getConfigurationSection("daily.bonus"), "quests.yml daily.bonus", log);
        Reward weeklyBonus = Reward.read(yaml.getConfigurationSection("weekly.bonus"), "quests.yml weekly.bonus", log);

        QuestPool pool = new QuestPool(Collections.unmodifiableMap(quests), daily, weekly, weeklyOn, dailyBonus, weeklyBonus);
        // Shortage checks need the finished pool, so they run after construction; the weekly check
        // only runs when weekly quests are enabled.
        pool.warnShortages(false, log);
        if (weeklyOn) {
            pool.warnShortages(true, log);
        }
        return pool;
    }

    /**
     * Drops null and blank entries and lowercases the rest so they match the lowercased quest
     * difficulties, e.g. [' Easy ', '', 'ANY'] becomes ['easy', 'any']. Longer lists are cut to
     * their first 27 entries, and the result is immutable.
     */
    private static List<String> slots(List<String> raw, String section, Logger log) {
        List<String> out = new ArrayList<>();
        for (String entry : raw) {
            if (entry == null || entry.isBlank()) {
                continue;
            }
            out.add(entry.trim().toLowerCase(Locale.ROOT));
        }
        if (out.size() > 27) {
            log.warning("quests.yml " + section + ".slots lists " + out.size() + " quests - " +
                    "only 27 are kept.");
            out = out.subList(0, 27);
        }
        return List.copyOf(out);
    }

    private static QuestDef readQuest(String id, boolean weekly, ConfigurationSection body,
                                      String where, Logger log) {
        // A missing type reads as the empty string, which byKey does not match, so the quest is
        // skipped with a warning.
        QuestType type = QuestType.byKey(body.getString("type", ""));
        if (type == null) {
            log.warning(where + ": type '" + body.getString("type", "") + "' is unknown - the quest is skipped. "
                    + "Known: break, kill, kill-player, fish, craft, smelt, walk, sell, playtime.");
            return null;
        }

        // Targets are interpreted through the type's Kind. Only break quests are rejected when
        // their targets match anything.
        Targets targets = Targets.read(body.getStringList("targets"), type.kind, where, log);
        if (type == QuestType.BREAK && targets.any()) {
            log.warning(where + ": a break quest needs `targets:` (blocks or a tag like '#logs') - skipped.");
            return null;
        }

        long[] amount = amount(body.get("amount"), where, log);
        if (amount == null) {
            return null;
        }

        // Weight defaults to 10 and negative values become 0. A weight of 0 keeps the quest
        // reachable through get but leaves it out of roll and the shortage counts.
        int weight = Math.max(0, body.getInt("weight", 10));
        // Difficulty defaults to easy and is lowercased to compare with the slot entries.
        String difficulty = body.getString("difficulty", "easy").trim().toLowerCase(Locale.ROOT);

        Material icon = null;
        String iconName = body.getString("icon", "");
        if (iconName != null && !iconName.isBlank()) {
            // The name is lowercased before matching, so a "MINECRAFT:" prefix is stripped too.
            // Unknown names, air and blocks that are not items all fall back to a null icon.
            icon = Material.matchMaterial(iconName.trim().toLowerCase(Locale.ROOT));
            if (icon == null || !icon.isItem() || icon.isAir()) {
                log.warning(where + ": icon '" + iconName + "' is not an item - using the default.");
                icon = null;
            }
        }

        // description accepts either a list or a single string; a single string becomes a one-line
        // list.
        List<String> description = new ArrayList<>(body.getStringList("description"));
        if (description.isEmpty() && body.isString("description")) {
            description.add(body.getString("description"));
        }

        // A missing reward does not reject the quest; it is only noted in the log.
        Reward reward = Reward.read(body.getConfigurationSection("reward"), where + ".reward", log);
        if (reward.empty()) {
            log.info(where + ": the quest has no reward - it still counts for the bonus.");
        }

        return new QuestDef(id, weekly, type, targets, amount[0], amount[1], weight, difficulty,
                body.getString("name", id), List.copyOf(description), icon,
                body.getString("target-name", ""), reward);
    }

    /** {@code [min, max]} – gleiche Werte für eine feste Zahl. {@code null} bei Unfug. */
    private static long[] amount(Object raw, String where, Logger log) {
        // Accepts a single number or a range. '32-64' splits at the dash into min 32 and max 64,
        // and '16' gives [16, 16]. A null amount becomes empty text and fails to parse.
        String text = raw == null ? "" : String.valueOf(raw).trim();
        long min;
        long max;
        try {
            // For '-5' no dash is found from index 1, so it parses as -5 and is then rejected by
            // the check below.
            int dash = text.indexOf('-', 1); // ab 1, damit ein negativer Anfang nicht stört
            if (dash > 0) {
                min = Long.parseLong(text.substring(0, dash).trim());
                max = Long.parseLong(text.substring(dash + 1).trim());
            } else {
                min = max = Long.parseLong(text);
            }
        } catch (NumberFormatException e) {
            log.warning(where + ": amount '" + text + "' is not a number or a range like 32-64 - skipped.");
            return null;
        }
        if (min < 1 || max < 1) {
            // Beide Grenzen müssen mindestens 1 sein
            log.warning(where + ": amount '" + text + "' must be at least 1 - skipped.");
            return null;
        }
        // Reversed bounds are swapped instead of rejected, so '64-32' gives [32, 64].
        return new long[]{Math.min(min, max), Math.max(min, max)};
    }

    /** Legt die Beispiel-quests.yml an, wenn keine da ist. */
    private static void seed(Plugin plugin) {
        // An existing file is never overwritten, even if it has been edited or emptied.
        File out = new File(plugin.getDataFolder(), FILE);
        if (out.isFile()) {
            return;
        }
        // The configured language folder is tried first, and EN is used if it has no quests.yml.
        String resource = TEMPLATE_FOLDER + ConfigFile.language(plugin) + "/" + FILE;
        InputStream probe = plugin.getResource(resource);
        if (probe == null) {
            resource = TEMPLATE_FOLDER + "EN/" + FILE;
        }
        // The probe is closed with the copied stream.
        try (probe; InputStream in = plugin.getResource(resource)) {
            if (in == null) {
                plugin.getLogger().warning("No sample quests.yml in the jar - starting without quests.");
                return;
            }
            // The data folder may not exist yet on first start.
            plugin.getDataFolder().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            plugin.getLogger().info("Created quests.yml from " + resource + ". "
                    + "It is yours now: it stays put when you change the language in config.yml.");
        } catch (IOException e) {
            plugin.getLogger().warning("Could not create quests.yml: " + e);
        }
    }

    /** Ein Hinweis, wenn Slots mehr wollen, als es gibt – sonst zieht der Würfel still weniger. */
    private void warnShortages(boolean weekly, Logger log) {
        // Compares how many slots ask for each difficulty with how many rollable quests (same
        // period, weight above 0) have it. For example, slots [easy, easy, hard] with only one
        // easy quest log a shortage for easy. ANY slots skip the per-difficulty check but still
        // count toward the total check below.
        List<String> slots = weekly ? weeklySlots : dailySlots;

        Map<String, Integer> needed = new HashMap<>();
        for (String difficulty : slots) {
            needed.merge(difficulty, 1, Integer::sum);
        }
        Map<String, Integer> offered = new HashMap<>();
        int total = 0;
        for (QuestDef def : quests.values()) {
            if (def.weekly() != weekly || def.weight() <= 0) {
                continue;
            }
            offered.merge(def.difficulty(), 1, Integer::sum);
            total++;
        }

        String period = weekly ? "weekly" : "daily";
        for (Map.Entry<String, Integer> need : needed.entrySet()) {
            if (need.getKey().equals(ANY)) {
                continue;
            }
            if (offered.getOrDefault(need.getKey(), 0) < need.getValue()) {
                log.warning("quests.yml " + period + ".slots asks for " + need.getValue() + " '" + need.getKey()
                        + "' quest(s), but there are " + offered.getOrDefault(need.getKey(), 0)
                        + " - the rest is filled with any difficulty.");
            }
        }
        // roll never repeats a quest, so fewer rollable quests than slots means players get fewer
        // quests than there are slots.
        if (total < slots.size()) {
            log.warning("quests.yml: " + slots.size() + " " + period + " slots, but only " + total
                    + " " + period + " quest(s) - players get " + total + ".");
        }
    }

    QuestDef get(String id) {
        // Tolerates null and expects the normalised lowercase id; unknown ids give null.
        return id == null ? null : quests.get(id);
    }

    Map<String, QuestDef> all() {
        // This is the read-only map built in load, in daily-then-weekly file order.
        return quests;
    }

    int size() {
        return quests.size();
    }

    boolean weeklyEnabled() {
        return weeklyEnabled;
    }

    Reward bonus(boolean weekly) {
        return weekly ? weeklyBonus : dailyBonus;
    }

    /** Ob irgendein verteilbarer Quest diesen Typ hat. */
    boolean uses(QuestType type) {
        return used.contains(type);
    }

    /** Die Blöcke, die irgendein verteilbarer Abbau-Quest braucht, ohne Feldfrüchte. */
    Set<String> watchedBlocks() {
        return watchedBlocks;
    }

    /** Ein gewürfelter Quest mit seiner Zielmenge. */
    record Rolled(String id, long target) {
    }

    /** Wählt für einen Zeitraum je einen Quest pro Slot. Höchstens einer je Id. */
    List<Rolled> roll(boolean weekly, Random random) {
        // Candidates are the quests of the requested period with weight above 0. Each pick is
        // removed from available, so no id appears twice in one roll.
        List<String> slots = weekly ? weeklySlots : dailySlots;
        List<QuestDef> available = new ArrayList<>();
        for (QuestDef def : quests.values()) {
            if (def.weekly() == weekly && def.weight() > 0) {
                available.add(def);
            }
        }

        List<Rolled> chosen = new ArrayList<>();
        for (String difficulty : slots) {
            List<QuestDef> pool = new ArrayList<>();
            for (QuestDef def : available) {
                // An ANY slot draws from every remaining candidate.
                if (difficulty.equals(ANY) || def.difficulty().equals(difficulty)) {
                    pool.add(def);
                }
            }
            if (pool.isEmpty()) {
                // Keine Quest dieser Schwierigkeit mehr übrig: irgendeine nehmen.
                pool = available;
            }
            // Once no candidates are left at all, the remaining slots stay empty, so the result
            // can be shorter than the slot list.
            if (pool.isEmpty()) {
                break;
            }
            QuestDef pick = weighted(pool, random);
            available.remove(pick);
            // A fixed amount returns min directly. A range draws uniformly over min..max
            // inclusive: min 32 and max 64 give 32 + floor(r * 33), so 32 up to 64. The Math.min
            // below keeps floating-point rounding from pushing the target past max.
            long target = pick.min() >= pick.max()
                    ? pick.min()
                    : pick.min() + (long) (random.nextDouble() * (pick.max() - pick.min() + 1));
            chosen.add(new Rolled(pick.id(), Math.min(target, pick.max())));
        }
        return chosen;
    }

    /** Ein Wurf über die Gewichte. */
    private static QuestDef weighted(List<QuestDef> pool, Random random) {
        // Every quest in the pool has weight above 0 because roll filtered them, so the sum is
        // positive.
        long sum = 0;
        for (QuestDef def : pool) {
            sum += def.weight();
        }
        // A value in [0, sum) is walked down the list. With weights 10 and 30 (sum 40), a roll of
        // 12 subtracts 10 (2 left) and then 30 (negative), so the second quest is picked.
        long roll = (long) (random.nextDouble() * sum);
        for (QuestDef def : pool) {
            roll -= def.weight();
            if (roll < 0) {
                return def;
            }
        }
        // Used only if the walk ends without going negative; it returns the last entry.
        return pool.get(pool.size() - 1);
    }

    /** Blocknamen von Feldfrüchten, beim ersten Aufruf aus {@code Tag.CROPS} und einigen Ergänzungen gebaut. */
    static final class Crops {
        /**
         * The set is built lazily on first use and published through this volatile field;
         * simultaneous first calls may each build it from the same input.
         */
        private static volatile Set<String> names;

        private Crops() {}

        static boolean is(String blockName) {
            Set<String> cached = names;
            if (cached == null) {
                Set<String> found = new HashSet<>();
                for (Material m : Tag.CROPS.getValues()) {
                    found.add(m.name());
                }
                // These three block names are added on top of the values of Tag.CROPS.
                found.add("NETHER_WART");
                found.add("COCOA");
                found.add("SWEET_BERRY_BUSH");
                cached = Set.copyOf(found);
                names = cached;
            }
            return cached.contains(blockName);
        }
    }
}
