/*
 * Checks the reset cycle on its own: index and week tell which day or week an instant belongs to,
 * nextReset names the next turn, and read builds a cycle from config. The daily index is the epoch
 * day of the last reset, so just before a 06:00 turn it is still the previous date.
 */
package net.beltaza.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.logging.Logger;

import org.bukkit.configuration.MemoryConfiguration;
import org.junit.jupiter.api.Test;

class CycleTest {
    private static final long DAY = 86_400_000L;
    private static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");

    private static long ms(String instant) {
        return Instant.parse(instant).toEpochMilli();
    }

    // Days and weeks turn exactly at the reset time, weeks on the configured day; nextReset names that instant.
    @Test
    void turnsAtTheResetTime() {
        Cycle monday = new Cycle(ZoneOffset.UTC, LocalTime.of(6, 0), DayOfWeek.MONDAY);
        long turn = ms("2024-01-08T06:00:00Z");
        assertEquals(LocalDate.of(2024, 1, 7).toEpochDay(), monday.index(false, turn - 1));
        assertEquals(LocalDate.of(2024, 1, 8).toEpochDay(), monday.index(false, turn));
        // index(true, turn) is week(turn - 1) + 1, so the weekly index moves by one at the Monday
        // 06:00 turn.
        assertEquals(monday.week(turn - 1) + 1, monday.index(true, turn));
        assertEquals(monday.week(turn), monday.week(turn + 7 * DAY - 1));
        assertEquals(turn, monday.nextReset(false, turn - 1));
        assertEquals(turn + DAY, monday.nextReset(false, turn));
        // From midweek the next weekly reset is the coming Monday 06:00.
        assertEquals(turn, monday.nextReset(true, ms("2024-01-03T12:00:00Z")));
        assertEquals(turn + 7 * DAY, monday.nextReset(true, turn));

        Cycle friday = new Cycle(ZoneOffset.UTC, LocalTime.MIDNIGHT, DayOfWeek.FRIDAY);
        long fri = ms("2024-01-12T00:00:00Z");
        assertEquals(friday.week(fri - 1) + 1, friday.week(fri));
        assertEquals(friday.week(fri), friday.week(fri + 7 * DAY - 1));
        assertEquals(fri, friday.nextReset(true, ms("2024-01-08T00:00:00Z")));
    }

    // A reset time inside the spring gap turns day and week once, at the gap, where nextReset says.
    @Test
    void springGap() {
        Cycle cycle = new Cycle(BERLIN, LocalTime.of(2, 30), DayOfWeek.SUNDAY);
        // In Berlin 02:30 does not exist on the night of the spring change: 01:00 UTC is the
        // moment local time jumps from 02:00 to 03:00, and the reset falls there.
        assertEquals(ms("2024-03-31T01:00:00Z"), cycle.nextReset(false, ms("2024-03-30T12:00:00Z")));
        walk(cycle, false, "2024-03-30T12:00:00Z", "2024-04-01T12:00:00Z");
        walk(cycle, true, "2024-03-30T12:00:00Z", "2024-04-01T12:00:00Z");
    }

    // A reset time inside the autumn overlap turns the day once, at its first occurrence, and never back.
    @Test
    void autumnOverlap() {
        // 02:30 happens twice on the night of the autumn change; walk fails if the day index steps
        // twice or goes back.
        walk(new Cycle(BERLIN, LocalTime.of(2, 30), DayOfWeek.MONDAY), false, "2024-10-26T12:00:00Z", "2024-10-28T12:00:00Z");
    }

    /**
     * Steps a minute at a time, raising the expected index by one whenever t reaches the last
     * predicted nextReset; any minute where index disagrees fails, so index and nextReset must
     * turn together.
     */
    private static void walk(Cycle cycle, boolean weekly, String from, String to) {
        long index = cycle.index(weekly, ms(from));
        long next = cycle.nextReset(weekly, ms(from));
        for (long t = ms(from); t < ms(to); t += 60_000) {
            if (t >= next) {
                index++;
                next = cycle.nextReset(weekly, t);
            }
            assertEquals(index, cycle.index(weekly, t), "index at " + Instant.ofEpochMilli(t));
        }
    }

    // Bad reset settings fall back to the defaults; good ones are read loosely.
    @Test
    void readFallsBack() {
        Logger quiet = Logger.getAnonymousLogger();
        quiet.setUseParentHandlers(false);
        MemoryConfiguration bad = new MemoryConfiguration();
        bad.set("timezone", "Mars/Olympus");
        // 24:00 is refused like the other values, so all three fall back: system zone, midnight,
        // Monday.
        bad.set("time", "24:00");
        bad.set("weekly-day", "someday");
        Cycle fallback = Cycle.read(bad, quiet);
        assertEquals(ZoneId.systemDefault(), fallback.zone());
        assertEquals(LocalTime.MIDNIGHT, fallback.reset());
        assertEquals(DayOfWeek.MONDAY, fallback.weekStart());

        MemoryConfiguration good = new MemoryConfiguration();
        // Surrounding blanks, a single-digit hour and minute and a lower-case day name are
        // accepted, as the asserts below show.
        good.set("timezone", " Europe/Berlin");
        good.set("time", " 7:5");
        good.set("weekly-day", "friday ");
        Cycle read = Cycle.read(good, quiet);
        assertEquals(BERLIN, read.zone());
        assertEquals(LocalTime.of(7, 5), read.reset());
        assertEquals(DayOfWeek.FRIDAY, read.weekStart());
    }
}
