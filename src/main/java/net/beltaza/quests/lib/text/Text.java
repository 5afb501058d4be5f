package net.beltaza.quests.lib.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Texte: Platzhalter einsetzen, Farben anwenden, senden. Callers pass raw texts with
 * {@code &}-codes and {@code &#RRGGBB}; the colours are applied here.
 */
public final class Text {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");

    private Text() {
    }

    /**
     * Setzt {@code %key%} aus der Map ein, in einem Durchgang: eingesetzte Werte werden nicht
     * noch einmal durchsucht. Unknown placeholders stay as they are.
     */
    public static String apply(String text, Map<String, String> values) {
        if (text == null) return "";
        if (values == null || values.isEmpty() || text.indexOf('%') < 0) return text;
        StringBuilder out = new StringBuilder(text.length() + 16);
        int at = 0;
        while (true) {
            int open = text.indexOf('%', at);
            int close = open < 0 ? -1 : text.indexOf('%', open + 1);
            if (close < 0) break;
            String value = values.get(text.substring(open + 1, close));
            if (value != null) {
                out.append(text, at, open).append(value);
                at = close + 1;
            } else {
                // The closing % may open the next placeholder, as in "100% %name%".
                out.append(text, at, close);
                at = close;
            }
        }
        return out.append(text, at, text.length()).toString();
    }

    /** Turns {@code &}-codes and {@code &#RRGGBB} into the game's § form. */
    public static String chat(String text) {
        if (text == null) return "";
        Matcher hex = HEX.matcher(text);
        StringBuilder out = new StringBuilder();
        while (hex.find()) {
            hex.appendReplacement(out, Matcher.quoteReplacement(ChatColor.of("#" + hex.group(1)).toString()));
        }
        hex.appendTail(out);
        return ChatColor.translateAlternateColorCodes('&', out.toString());
    }

    /** Der Anzeigename eines Items, eingefärbt. */
    public static String item(String name) {
        return chat(name);
    }

    /** Die Lore eines Items, jede Zeile eingefärbt, als neue Liste. */
    public static List<String> lore(List<String> lines) {
        List<String> out = new ArrayList<>();
        if (lines != null) {
            for (String line : lines) out.add(chat(line));
        }
        return out;
    }

    /** Sends one chat line that runs {@code command} when clicked and shows {@code hover}. */
    public static void sendClickable(Player player, String text, String command, String hover) {
        BaseComponent[] parts = TextComponent.fromLegacyText(chat(text));
        ClickEvent click = new ClickEvent(ClickEvent.Action.RUN_COMMAND, command);
        HoverEvent tip = hover == null || hover.isEmpty() ? null : new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new net.md_5.bungee.api.chat.hover.content.Text(TextComponent.fromLegacyText(chat(hover))));
        for (BaseComponent part : parts) {
            part.setClickEvent(click);
            if (tip != null) part.setHoverEvent(tip);
        }
        player.spigot().sendMessage(parts);
    }

    /** Zeigt den Text in der Aktionsleiste des Spielers. */
    public static void actionBar(Player player, String text) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(chat(text)));
    }
}
