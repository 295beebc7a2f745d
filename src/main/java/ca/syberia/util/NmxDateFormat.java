package ca.syberia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats NMX times, seconds since 1970 as double, as GMT date and time to the millisecond.
 */
public class NmxDateFormat extends SimpleDateFormat {
    public NmxDateFormat() {
        super("yyyy-MM-dd HH:mm:ss.SSS");
        // Always GMT, whatever the default time zone is.
        setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public String format(double seconds) {
        // Rounded to milliseconds: 12.3456 s becomes 12346 ms.
        return format(new Date(Math.round(seconds * 1000)));
    }
}
