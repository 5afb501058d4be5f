package net.beltaza.quests.lib.text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Die Menü-Form von Texten: was kein Wert gefüllt hat, zeigt ein Menü nicht roh an. */
public final class Placeholders {

    /** A {@code %key%} left unfilled: no blanks inside, so "50% of 80%" stays. */
    private static final Pattern LEFT = Pattern.compile("%[A-Za-z0-9_.:-]+%");

    private Placeholders() {
    }

    /** Der Text ohne ungefüllte {@code %key%}-Platzhalter. */
    public static String imMenue(String text) {
        return text == null ? "" : LEFT.matcher(text).replaceAll("");
    }

    /** {@link #imMenue(String)} für jede Zeile, als neue Liste. */
    public static List<String> imMenue(List<String> lines) {
        List<String> out = new ArrayList<>();
        if (lines != null) {
            for (String line : lines) out.add(imMenue(line));
        }
        return out;
    }
}
