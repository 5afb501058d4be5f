/*
 * Formats a remaining time in seconds as a countdown, using patterns from a config section with
 * built-in fallbacks. format splits the seconds into days, hours, minutes and seconds, picks the
 * pattern for the largest non-zero unit, and fills it through Text.apply with raw and two-digit
 * values.
 */
package net.beltaza.quests;

import java.util.HashMap;
import java.util.Map;

import net.beltaza.quests.lib.text.Text;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Condensed, localizable countdowns. Four formats pick the most significant
 * non-zero unit: days+hours, hours+minutes, minutes+seconds, seconds only.
 */
final class TimeText {
   private final String days;
   private final String hours;
   private final String minutes;
   private final String seconds;

   TimeText(ConfigurationSection section) {
      this.days = read(section, "days", "%d%d %h%h");
      this.hours = read(section, "hours", "%h%h %m%m");
      this.minutes = read(section, "minutes", "%m%m %s%s");
      this.seconds = read(section, "seconds", "%s%s");
   }

   private static String read(ConfigurationSection section, String key, String fallback) {
      // A missing section or key falls back to the built-in pattern.
      String value = section == null ? null : section.getString(key, fallback);
      return value == null ? fallback : value;
   }

   String format(long remainingSeconds) {
      // Negative input is clamped to 0, which selects the seconds pattern.
      long secs = Math.max(0L, remainingSeconds);
      long days = secs / 86400L;
      long hours = (secs % 86400L) / 3600L;
      long minutes = (secs % 3600L) / 60L;
      long seconds = secs % 60L;
      // For example, 90061 s is 1 d 1 h 1 m 1 s and uses the days pattern; 3599 s is 0 h 59 m 59 s
      // and uses the minutes pattern.
      String format = days > 0L ? this.days : (hours > 0L ? this.hours : (minutes > 0L ? this.minutes : this.seconds));
      // Keys d, h, m and s hold the raw values; dd, hh, mm and ss hold them padded to two digits.
      Map<String, String> values = new HashMap<>(12);
      values.put("d", String.valueOf(days));
      values.put("h", String.valueOf(hours));
      values.put("m", String.valueOf(minutes));
      values.put("s", String.valueOf(seconds));
      values.put("dd", pad(days));
      values.put("hh", pad(hours));
      values.put("mm", pad(minutes));
      values.put("ss", pad(seconds));
      return Text.apply(format, values);
   }

   private static String pad(long value) {
      // Pads only to two digits: 7 becomes "07", while 123 stays "123".
      return value < 10L ? "0" + value : String.valueOf(value);
   }
}
