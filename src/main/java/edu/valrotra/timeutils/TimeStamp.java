/*
 * Turns text or epoch seconds into a java.sql.Timestamp subclass and formats it back, with every
 * time taken as UTC. The text parser tries three patterns in a fixed order: SEED year and day of
 * year, then epoch seconds, then a calendar date and time. Each match ends in of(), which sets
 * whole seconds through the millisecond constructor and then overwrites the fraction with
 * setNanos. The output methods split getTime() into floored seconds plus getNanos() and print the
 * fraction as four digits, in tenths of milliseconds.
 */
package edu.valrotra.timeutils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A java.sql.Timestamp that reads and writes SEED times (yyyy,DDD,HH:MM:SS.FFFF, UTC, fraction in
 * tenths of milliseconds) and epoch seconds.
 */
public class TimeStamp extends java.sql.Timestamp {
    /**
     * Year and day of year are required; hour, minute, second and fraction are each optional, but
     * only when the field before them is present. The fraction takes at most four digits.
     */
    private static final Pattern SEED = Pattern.compile(
        "(\\d{1,4}),(\\d{1,3})(?:,(\\d{1,2})(?::(\\d{1,2})(?::(\\d{1,2})(?:\\.(\\d{0,4}))?)?)?)?");
    /**
     * Accepts an optional sign and plain decimals such as "12", "12." or ".5"; an exponent such as
     * "1e9" does not match.
     */
    private static final Pattern EPOCH = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    private static final Pattern PLAIN = Pattern.compile(
        "(\\d{4})-(\\d{1,2})-(\\d{1,2})[ T](\\d{1,2}):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{0,9}))?");

    public TimeStamp(long ms) {
        super(ms);
    }

    /**
     * The millisecond constructor leaves nanos at 0 here, because sec * 1000 is whole seconds;
     * setNanos then supplies the whole fraction and throws IllegalArgumentException outside
     * 0..999999999.
     */
    private static TimeStamp of(long sec, int nanos) {
        TimeStamp t = new TimeStamp(sec * 1000);
        t.setNanos(nanos);
        return t;
    }

    /**
     * Right-pads the digits to nine and reads them as nanoseconds: "5" gives 500000000 and "1234"
     * gives 123400000; an absent group gives 0.
     */
    private static int frac(String digits) {
        if (digits == null) return 0;
        StringBuffer b = new StringBuffer(digits);
        while (b.length() < 9) b.append('0');
        return Integer.parseInt(b.substring(0, 9));
    }

    /**
     * An optional group that did not match counts as 0, so "2007,092" is midnight of that day.
     */
    private static int num(Matcher m, int g) {
        return m.group(g) == null ? 0 : Integer.parseInt(m.group(g));
    }

    /** SEED time, epoch seconds or yyyy-MM-dd HH:mm:ss[.f] (all UTC); null when the text fits none. */
    public static TimeStamp buildTimestamp(String s) {
        if (s == null) return null;
        s = s.trim();
        try {
            Matcher m = SEED.matcher(s);
            if (m.matches()) {
                // Day of year is checked here only; hours, minutes and seconds are added as
                // offsets below without a range check.
                if (num(m, 2) < 1 || num(m, 2) > 366) return null;
                // Example "2007,092,10:00:00.5": January 1 plus 91 days is April 2, plus 36000 s;
                // the fraction "5" becomes 500000000 ns.
                long sec = LocalDateTime.of(num(m, 1), 1, 1, 0, 0).plusDays(num(m, 2) - 1)
                    .toEpochSecond(ZoneOffset.UTC) + num(m, 3) * 3600L + num(m, 4) * 60L + num(m, 5);
                return of(sec, frac(m.group(6)));
            }
            if (EPOCH.matcher(s).matches()) {
                BigDecimal v = new BigDecimal(s.startsWith("+") ? s.substring(1) : s);
                // FLOOR keeps the fraction in [0, 1) for negative values: -1.25 gives sec -2 and
                // nanos 750000000.
                BigDecimal sec = v.setScale(0, RoundingMode.FLOOR);
                // longValueExact throws ArithmeticException beyond the long range, and the catch
                // turns that into null; digits past the ninth decimal are truncated by intValue.
                return of(sec.longValueExact(), v.subtract(sec).movePointRight(9).intValue());
            }
            m = PLAIN.matcher(s);
            if (m.matches()) {
                // LocalDateTime.of throws DateTimeException, a RuntimeException, for a month 13 or
                // a day 31 in April, so such text also yields null.
                long sec = LocalDateTime.of(num(m, 1), num(m, 2), num(m, 3), num(m, 4), num(m, 5), num(m, 6))
                    .toEpochSecond(ZoneOffset.UTC);
                return of(sec, frac(m.group(7)));
            }
        } catch (RuntimeException e) {
            // out of range fields: not a time
        }
        // Reached when no pattern matches or a matched field was out of range.
        return null;
    }

    /** Epoch seconds rounded to fracDigits decimals. */
    public static TimeStamp buildTimestamp(double epochSec, int fracDigits) {
        // new BigDecimal(double) takes the exact binary value before HALF_UP rounding: 1.23456
        // with 4 digits becomes 1.2346, which gives sec 1 and nanos 234600000.
        BigDecimal v = new BigDecimal(epochSec).setScale(fracDigits, RoundingMode.HALF_UP);
        BigDecimal sec = v.setScale(0, RoundingMode.FLOOR);
        return of(sec.longValue(), v.subtract(sec).movePointRight(9).intValue());
    }

    private long seconds() {
        // floorDiv keeps the nanos part non-negative before 1970: getTime() of -1500 gives -2
        // seconds.
        return Math.floorDiv(getTime(), 1000L);
    }

    /** yyyy,DDD,HH:MM:SS.FFFF in UTC. */
    public String toSeedString() {
        // Nanos are passed as 0 because the fraction is printed separately from getNanos().
        LocalDateTime t = LocalDateTime.ofEpochSecond(seconds(), 0, ZoneOffset.UTC);
        // Dividing nanos by 100000 truncates to tenths of milliseconds: 123456789 ns prints as
        // 1234.
        return String.format("%04d,%03d,%02d:%02d:%02d.%04d", t.getYear(), t.getDayOfYear(), t.getHour(),
            t.getMinute(), t.getSecond(), getNanos() / 100000);
    }

    /** Epoch seconds with four decimals. */
    public String toEpochString() {
        // For example, 1175508000 s and 500000000 ns print as "1175508000.5000".
        return seconds() + "." + String.format("%04d", getNanos() / 100000);
    }

    public double toEpochTime() {
        // A double carries about 16 significant digits, so at present epoch values the nanoseconds
        // beyond roughly a tenth of a microsecond are lost.
        return seconds() + getNanos() / 1e9;
    }

    /** Nanoseconds within the second. */
    public int getNanoSecs() {
        return getNanos();
    }

    /**
     * java.sql.Timestamp.getTime() includes the milliseconds held in the nanos, so the Date keeps
     * millisecond precision.
     */
    public Date toDate() {
        return new Date(getTime());
    }
}
