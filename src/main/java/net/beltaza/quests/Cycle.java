/*
 * Turns epoch-millisecond instants into day and week period indexes and finds the instant the next
 * period starts, all from a zone, reset time and week start fixed at construction. read builds an
 * instance from a config section, replacing bad values with defaults. day does the reset-shifted
 * date math; week and nextReset build on it through the precomputed anchor, and index picks
 * between them. Every field is final and of an immutable type, so one instance can be shared by
 * all callers.
 */
package net.beltaza.quests;

import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.zone.ZoneOffsetTransition;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;

/**
 * The clock that daily and weekly quests tick on, built from {@code reset:} in the config.
 *
 * <p>A quest period is an index, so anything that compares periods - a stored board against
 * the current one, or a timer that fires once per period - only has to compare numbers.
 * The day index is the epoch day of the local date in {@link #zone}, shifted back by the reset
 * time, so a day rolls over at the reset time. The week index counts whole weeks starting on
 * {@code weekly-day}, so a week rolls over at the same hour as a day.
 */
final class Cycle {

  /** The rollover zone, clock time, and the day each week starts on. */
  private final ZoneId zone;
  private final LocalTime reset;
  private final DayOfWeek weekStart;

  /** Days from epoch day 0 (a Thursday) to the first {@code weekStart}: where the weeks line up. */
  private final long anchor;

  /**
   * The anchor is computed once: for MONDAY, (1 - 4) floorMod 7 = 4, and epoch day 4 is a Monday.
   * floorMod keeps the result in 0..6 for week starts that fall before Thursday.
   */
  Cycle(ZoneId zone, LocalTime reset, DayOfWeek weekStart) {
    this.zone = zone;
    this.reset = reset;
    this.weekStart = weekStart;
    this.anchor = Math.floorMod(weekStart.getValue() - DayOfWeek.THURSDAY.getValue(), 7);
  }

  /**
   * Reads the {@code timezone}/{@code time}/{@code weekly-day} keys. Unknown ids and bad clock
   * times fall back to the defaults with a warning - a bad reset setting should never keep the
   * plugin from loading.
   */
  static Cycle read(ConfigurationSection section, Logger logger) {
    // The zone starts as the system default, so a blank key and a rejected id both leave it there;
    // the warning therefore names the zone actually used.
    ZoneId zone = ZoneId.systemDefault();
    String zoneId = section == null ? "" : section.getString("timezone", "");
    if (zoneId != null && !zoneId.isBlank()) {
      try {
        zone = ZoneId.of(zoneId.trim());
      } catch (DateTimeException e) {
        logger.warning("reset.timezone '" + zoneId + "' is unknown - using " + zone + " instead.");
      }
    }

    LocalTime reset = LocalTime.MIDNIGHT;
    String time = section == null ? "00:00" : section.getString("time", "00:00");
    LocalTime parsed = parseClock(time);
    if (parsed == null) {
      logger.warning("reset.time '" + time + "' is not HH:mm - using 00:00.");
    } else {
      reset = parsed;
    }

    DayOfWeek weekStart = DayOfWeek.MONDAY;
    String day = section == null ? "MONDAY" : section.getString("weekly-day", "MONDAY");
    try {
      // Trimming and Locale.ROOT uppercasing let "friday " match FRIDAY. A null value makes trim
      // throw NullPointerException, which is caught along with unknown names.
      weekStart = DayOfWeek.valueOf(day.trim().toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException | NullPointerException e) {
      logger.warning("reset.weekly-day '" + day + "' is not MONDAY ... SUNDAY - using MONDAY.");
    }

    return new Cycle(zone, reset, weekStart);
  }

  /** Parses {@code HH:mm}; {@code null} when it isn't a clock time. */
  static LocalTime parseClock(String text) {
    if (text == null) return null;
    String trimmed = text.trim();
    int colon = trimmed.indexOf(':');
    // A colon at index 0 or no colon at all is rejected. Each side is parsed on its own, so "7:5"
    // gives 07:05, while 24:00 and 12:60 fail the range check.
    if (colon <= 0) return null;
    try {
      int hour = Integer.parseInt(trimmed.substring(0, colon).trim());
      int minute = Integer.parseInt(trimmed.substring(colon + 1).trim());
      if (hour < 0 || hour > 23 || minute < 0 || minute > 59) return null;
      return LocalTime.of(hour, minute);
    } catch (NumberFormatException ignored) {
      return null;
    }
  }

  ZoneId zone() {
    return zone;
  }

  LocalTime reset() {
    return reset;
  }

  DayOfWeek weekStart() {
    return weekStart;
  }

  /** The day {@code epochMilli} is on: the epoch day of its local date, reset-shifted. */
  long day(long epochMilli) {
    // Before its date's reset instant an instant belongs to the previous day: with a 06:00 reset,
    // 05:30 local on epoch day 100 returns 99. Comparing instants rather than local clock times
    // keeps a reset inside an autumn overlap from turning the day back when the hour repeats.
    long date = LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMilli), zone).toLocalDate().toEpochDay();
    return epochMilli < resetOf(date) ? date - 1 : date;
  }

  /** The week {@code epochMilli} is in: whole weeks, each starting on {@code weekly-day}. */
  long week(long epochMilli) {
    // floorDiv keeps instants before the anchor in a negative week. With a MONDAY anchor of 4, day
    // 4 gives week 0 and day 3 gives week -1.
    return Math.floorDiv(day(epochMilli) - anchor, 7);
  }

  /** The period index {@code epochMilli} is in - the daily index, or the weekly one. */
  long index(boolean weekly, long epochMilli) {
    return weekly ? week(epochMilli) : day(epochMilli);
  }

  /** The instant the period after {@code epochMilli}'s begins. */
  long nextReset(boolean weekly, long epochMilli) {
    // For weekly, anchor + 7 * (week + 1) is the epoch day the next week starts: with anchor 4 and
    // week 0 that is day 11. For daily, it is simply the next reset-shifted day.
    long tomorrow = weekly ? anchor + 7 * (week(epochMilli) + 1) : day(epochMilli) + 1;
    return resetOf(tomorrow);
  }

  /** The instant the reset of the local date {@code epochDay} happens. */
  private long resetOf(long epochDay) {
    LocalDateTime triggerTime = LocalDateTime.of(LocalDate.ofEpochDay(epochDay), reset);

    // A reset time skipped by a spring-forward gap fires at the instant the gap starts.
    ZoneOffsetTransition transition = zone.getRules().getTransition(triggerTime);
    if (transition != null && transition.isGap()) {
      return transition.getInstant().toEpochMilli();
    }

    // ZonedDateTime.of resolves an ordinary local time. In an autumn overlap it takes the earlier
    // offset, so the reset fires at the first occurrence.
    return ZonedDateTime.of(triggerTime, zone).toInstant().toEpochMilli();
  }
}
