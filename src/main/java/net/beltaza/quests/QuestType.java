/*
 * Lists the quest types with their quests.yml spelling and what their targets refer to, and
 * resolves configured type names to them.
 */
package net.beltaza.quests;

import java.util.Locale;

/** Welches Erlebnis einen Fortschritt anstößt. */
enum QuestType {

    BREAK("break", Kind.BLOCK),
    KILL("kill", Kind.ENTITY),
    KILL_PLAYER("kill-player", Kind.NONE),
    FISH("fish", Kind.ITEM),
    CRAFT("craft", Kind.ITEM),
    SMELT("smelt", Kind.ITEM),
    WALK("walk", Kind.NONE),
    SELL("sell", Kind.ITEM),
    PLAYTIME("playtime", Kind.NONE);

    /** Die Schreibweise in der quests.yml. */
    final String key;
    final Kind kind;

    /** Was {@code targets:} hier bedeutet – oder ob es überhaupt etwas bedeutet. */
    enum Kind {
        BLOCK, ITEM, ENTITY,
        /**
         * Types with NONE take no target list.
         */
        NONE
    }

    QuestType(String key, Kind kind) {
        this.key = key;
        this.kind = kind;
    }

    /** Akzeptiert auch die Unterstriche der Aufzählung und ein paar verbreitete Abkürzungen. */
    static QuestType byKey(String raw) {
        if (raw == null) {
            return null;
        }
        // Underscores become dashes before matching, so 'KILL_PLAYER' finds kill-player. Keys that
        // match no type fall through to aliases such as 'mine' for BREAK, and anything else
        // returns null.
        String key = raw.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        for (QuestType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return switch (key) {
            case "mine", "dig" -> BREAK;
            case "kill-mob", "mob", "mobs" -> KILL;
            case "pvp", "kill-players", "player-kill" -> KILL_PLAYER;
            case "fishing" -> FISH;
            case "crafting" -> CRAFT;
            case "smelting", "cook" -> SMELT;
            case "selling" -> SELL;
            case "distance", "travel" -> WALK;
            case "play", "play-time", "online" -> PLAYTIME;
            default -> null;
        };
    }
}
