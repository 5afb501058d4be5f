/*
 * Dispatches the quests command by its lower-cased first argument. Players with the use permission
 * open the menu or claim everything, and admins reload the pool or inspect, reset or
 * force-complete a player's quests. Any work that reads or changes a player's record is moved onto
 * that player's thread with plugin.onThreadOf. Every answer to the sender goes through reply, so
 * it runs on the sender's own thread or on the global scheduler. Info and complete need the target
 * online with a cached record, while reset falls back to the store's offline reset by UUID or by
 * name. Tab completion follows the same permission split and argument positions.
 */
package net.beltaza.quests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.beltaza.quests.lib.platform.Players;
import net.beltaza.quests.lib.platform.Scheduler;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Subcommands: no argument opens the menu, and {@code claim} collects every completed quest.
 *
 * <p>Admin subcommands take the player first; reset's scope defaults to {@code all}.
 */
final class QuestCommand implements CommandExecutor, TabCompleter {

    /**
     * Checked for every admin subcommand, and also decides whether admin usage and admin
     * completions are shown.
     */
    private static final String ADMIN = "skquests.admin";

    private final QuestsPlugin plugin;

    QuestCommand(QuestsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments become the empty string, which the first case treats as opening the menu;
        // the root locale keeps "CLAIM" matching "claim" whatever the server's default locale is.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            // The bare command and claim share the console and permission checks; only the final
            // step differs.
            case "", "claim" -> {
                if (!(sender instanceof Player player)) {
                    plugin.message(sender, "usage-console");
                    return true;
                }
                if (!player.hasPermission("skquests.use")) {
                    plugin.message(player, "no-permission");
                    return true;
                }
                if (sub.isEmpty()) {
                    plugin.openMenu(player);
                } else if (plugin.claimAll(player) == 0) {
                    plugin.message(player, "nothing-to-claim");
                    plugin.sound(player, "deny");
                }
            }
            case "reload" -> {
                if (!admin(sender)) return true;
                plugin.reload();
                // The size is read after reload, so it reports the newly loaded pool.
                plugin.message(sender, "reloaded", Map.of("quests", String.valueOf(plugin.pool().size())));
            }
            case "info" -> {
                if (!admin(sender)) return true;
                if (args.length < 2) {
                    plugin.message(sender, "info-usage");
                    return true;
                }
                withOnline(sender, args[1], target -> info(sender, target));
            }
            case "reset" -> {
                if (!admin(sender)) return true;
                if (args.length < 2) {
                    plugin.message(sender, "reset-usage");
                    return true;
                }
                // Reset does its own lookup instead of using withOnline because it can also act on
                // players who are not online; a missing third argument means all.
                reset(sender, args[1], args.length > 2 ? args[2].toLowerCase(Locale.ROOT) : "all");
            }
            case "complete" -> {
                if (!admin(sender)) return true;
                if (args.length < 3) {
                    plugin.message(sender, "complete-usage");
                    return true;
                }
                // The argument may be a slot reference such as 3 or w2, or a quest id; it is
                // lower-cased before the lambda captures it.
                String quest = args[2].toLowerCase(Locale.ROOT);
                withOnline(sender, args[1], target -> complete(sender, target, quest));
            }
            default -> {
                plugin.message(sender, "usage");
                // Admin usage is added only for senders holding the admin permission.
                if (sender.hasPermission(ADMIN)) plugin.message(sender, "usage-admin");
            }
        }
        // Always true, so Bukkit never prints the command's own usage; every error path sends its
        // own message instead.
        return true;
    }

    /**
     * Sends no-permission itself on failure, so callers only need to return.
     */
    private boolean admin(CommandSender sender) {
        if (sender.hasPermission(ADMIN)) return true;
        plugin.message(sender, "no-permission");
        return false;
    }

    /**
     * Runs the action on the target's own thread, but only when the target is online and their quests
     * are already cached.
     */
    private void withOnline(CommandSender sender, String name, Consumer<Player> action) {
        // Exact match only, so a partial name counts as offline.
        Player target = Bukkit.getPlayerExact(name);
        if (target == null) {
            plugin.message(sender, "player-offline", Map.of("player", name));
            return;
        }
        // Checking here avoids scheduling work that would find no record. info and complete still
        // re-read the record and null-check it when they run.
        if (plugin.store().cached(target.getUniqueId()) == null) {
            plugin.message(sender, "player-loading", Map.of("player", target.getName()));
            return;
        }
        plugin.onThreadOf(target, () -> action.accept(target));
    }

    /** Runs on the sender's own thread for a player, otherwise on the global scheduler. */
    private void reply(CommandSender sender, Runnable send) {
        if (sender instanceof Player player) {
            plugin.onThreadOf(player, send);
        } else {
            Scheduler.global(plugin, send);
        }
    }

    private void info(CommandSender sender, Player target) {
        PlayerQuests record = plugin.store().cached(target.getUniqueId());
        if (record == null) return;
        // ensureCurrent runs before view() is taken, so the report shows the record as
        // ensureCurrent leaves it.
        plugin.ensureCurrent(target, record);
        PlayerQuests.View view = record.view();

        // Build the whole report first, then send it from the sender's thread.
        List<Map<String, String>> lines = new ArrayList<>();
        // Daily board first, then weekly, which is the order the lines are sent in.
        for (boolean weekly : new boolean[]{false, true}) {
            PlayerQuests.BoardView board = view.board(weekly);
            List<PlayerQuests.SlotView> slots = board.slots();
            for (int i = 0; i < slots.size(); i++) {
                PlayerQuests.SlotView slot = slots.get(i);
                Map<String, String> line = new HashMap<>();
                // Labels are 1-based and weekly ones get a w prefix. The second weekly slot shows
                // as w2, the same form complete accepts.
                line.put("slot", (weekly ? "w" : "") + (i + 1));
                line.put("id", slot.id());
                line.put("progress", String.valueOf(slot.progress()));
                line.put("amount", String.valueOf(slot.target()));
                line.put("state", plugin.text(QuestsPlugin.stateKey(slot.state()), Map.of()));
                lines.add(line);
            }
            Map<String, String> bonus = new HashMap<>();
            bonus.put("slot", weekly ? "weekly" : "daily");
            // Bonus code 1 shows as done and 2 as claimed; any other value, 0 included, shows as
            // open.
            bonus.put("state", plugin.text(switch (board.bonus()) {
                case PlayerQuests.BONUS_EARNED -> "state-done";
                case PlayerQuests.BONUS_CLAIMED -> "state-claimed";
                default -> "state-open";
            }, Map.of()));
            bonus.put("period", String.valueOf(board.period()));
            lines.add(bonus);
        }

        Map<String, String> header = new HashMap<>();
        header.put("player", target.getName());
        header.put("completed", String.valueOf(view.completed()));

        reply(sender, () -> {
            plugin.message(sender, "info-header", header);
            for (Map<String, String> line : lines) {
                // Only slot lines carry an id key, and that is how each line picks its message
                // template.
                plugin.message(sender, line.containsKey("id") ? "info-line" : "info-bonus", line);
            }
        });
    }

    private void reset(CommandSender sender, String name, String scope) {
        // all leaves both flags true, daily clears weekly and weekly clears daily; any other scope
        // is rejected just below.
        boolean daily = !scope.equals("weekly");
        boolean weekly = !scope.equals("daily");
        if (!scope.equals("all") && !scope.equals("daily") && !scope.equals("weekly")) {
            plugin.message(sender, "reset-usage");
            return;
        }

        Player online = Bukkit.getPlayerExact(name);
        // An online player whose record is not cached yet goes down the offline path with the name
        // as typed.
        if (online != null && plugin.store().cached(online.getUniqueId()) != null) {
            plugin.onThreadOf(online, () -> {
                PlayerQuests record = plugin.store().cached(online.getUniqueId());
                if (record == null) return;
                plugin.ensureCurrent(online, record);
                long now = plugin.now();
                // Each board is rerolled for its current period index from the cycle, using the
                // random source of the thread the task runs on.
                if (daily) record.reroll(false, plugin.pool(), plugin.cycle().day(now), ThreadLocalRandom.current());
                // When the pool has weekly quests disabled, a weekly scope changes nothing, but
                // the record is still saved and both messages are still sent.
                if (weekly && plugin.pool().weeklyEnabled()) {
                    record.reroll(true, plugin.pool(), plugin.cycle().week(now), ThreadLocalRandom.current());
                }
                // Saved at once rather than left for a later save.
                plugin.store().saveNow(online.getUniqueId(), record);
                plugin.message(online, "reset-notice");
                // This task runs on the target's thread, so the confirmation hops to the sender's
                // thread.
                reply(sender, () -> plugin.message(sender, "reset-done", Map.of("player", online.getName())));
            });
            return;
        }

        // Offline: the argument is taken as a UUID, or else looked up by name.
        try {
            // UUID.fromString throws IllegalArgumentException for text that is not a UUID, and
            // that is what sends ordinary names to findByName.
            resetOffline(sender, UUID.fromString(name), name, daily, weekly);
        } catch (IllegalArgumentException notAUuid) {
            // The callback receives null when no stored player matches; the text the admin typed
            // is kept for display in both outcomes.
            plugin.store().findByName(name, uuid -> {
                if (uuid == null) {
                    reply(sender, () -> plugin.message(sender, "reset-unknown", Map.of("player", name)));
                } else {
                    resetOffline(sender, uuid, name, daily, weekly);
                }
            });
        }
    }

    private void resetOffline(CommandSender sender, UUID uuid, String shown, boolean daily, boolean weekly) {
        // The store's boolean picks between done and unknown; shown is the text the admin typed,
        // not a resolved name.
        plugin.store().resetOffline(uuid, daily, weekly, reset -> reply(sender,
            () -> plugin.message(sender, reset ? "reset-done" : "reset-unknown", Map.of("player", shown))));
    }

    private void complete(CommandSender sender, Player target, String quest) {
        PlayerQuests record = plugin.store().cached(target.getUniqueId());
        if (record == null) return;
        plugin.ensureCurrent(target, record);
        long now = plugin.now();

        boolean weekly;
        int slot = -1;
        // Matches forms like "3" or "w2". They are 1-based, so w2 becomes weekly index 1, and "0"
        // becomes -1, which the range check below rejects, as it does a number too long for an int.
        if (quest.matches("w?\\d+")) {
            weekly = quest.startsWith("w");
            try {
                slot = Integer.parseInt(weekly ? quest.substring(1) : quest) - 1;
            } catch (NumberFormatException tooLong) {
                slot = -1;
            }
        } else {
            weekly = false;
            // Searches the daily board, then the weekly board, for the id in the current period.
            // The first hit wins, so an id on both boards resolves to daily; with no hit, slot
            // stays -1.
            for (boolean board : new boolean[]{false, true}) {
                int at = record.find(board, quest, plugin.cycle().index(board, now));
                if (at >= 0) {
                    weekly = board;
                    slot = at;
                    break;
                }
            }
        }

        // forceComplete returns null for a slot that is already done.
        Map<String, String> values = Map.of("player", target.getName(), "quest", quest);
        List<PlayerQuests.SlotView> slots = record.view().board(weekly).slots();
        // Bounds are checked against the chosen board, so w9 on a board with three slots reports
        // unknown.
        if (slot < 0 || slot >= slots.size()) {
            reply(sender, () -> plugin.message(sender, "complete-unknown", values));
            return;
        }
        PlayerQuests.Hit hit = record.forceComplete(weekly, slot, plugin.cycle().index(weekly, now), plugin.pool());
        if (hit == null) {
            reply(sender, () -> plugin.message(sender, "complete-already", values));
            return;
        }
        // The id comes from the slot list read before forceComplete, so a slot reference like w2
        // is reported as the real quest id.
        String id = slots.get(slot).id();
        // The single hit is passed on as a one-element list.
        plugin.afterProgress(target, List.of(hit));
        reply(sender, () -> plugin.message(sender, "complete-done",
            Map.of("player", target.getName(), "quest", id)));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        boolean admin = sender.hasPermission(ADMIN);

        if (args.length == 1) {
            // Admins see every subcommand as the first argument; everyone else sees only claim.
            return startingWith(admin ? List.of("claim", "info", "reset", "complete", "reload") : List.of("claim"), args[0]);
        }
        // Non-admins get no suggestions past the first argument.
        if (!admin) return List.of();

        String sub = args[0].toLowerCase(Locale.ROOT);
        if (args.length == 2 && List.of("info", "reset", "complete").contains(sub)) {
            return startingWith(Players.visibleNames(sender), args[1]);
        }
        if (args.length == 3 && sub.equals("reset")) {
            return startingWith(List.of("daily", "weekly", "all"), args[2]);
        }
        if (args.length == 3 && sub.equals("complete")) {
            // Quest ids are offered only for an online target with a cached record, and only for
            // slots whose state is OPEN. Slot references like w2 are never suggested.
            Player online = Bukkit.getPlayerExact(args[1]);
            List<String> ids = new ArrayList<>();
            if (online != null) {
                PlayerQuests record = plugin.store().cached(online.getUniqueId());
                if (record != null) {
                    PlayerQuests.View view = record.view();
                    for (boolean weekly : new boolean[]{false, true}) {
                        for (PlayerQuests.SlotView slot : view.board(weekly).slots()) {
                            if (slot.state() == PlayerQuests.OPEN) ids.add(slot.id());
                        }
                    }
                }
            }
            return startingWith(ids, args[2]);
        }
        return List.of();
    }

    /**
     * A case-insensitive prefix filter that keeps each option's own casing and order; an empty
     * typed string keeps every option.
     */
    private static List<String> startingWith(List<String> options, String typed) {
        String lower = typed.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(lower)) out.add(option);
        }
        return out;
    }
}
