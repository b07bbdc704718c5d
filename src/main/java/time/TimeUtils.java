package time;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Time helpers; times are milliseconds, UTC unless named local. */
public final class TimeUtils {
    private TimeUtils() {
    }

    /** The UTC time moved by the given offset in hours, to be read as local time. */
    public static long toLocal(long utcTime, float offsetHours) {
        // Example: an offset of 5.5 hours adds 19800000 ms; fractions of an hour are kept to the
        // millisecond.
        return utcTime + (long) (offsetHours * 3600000L);
    }

    /** "HH:mm" of a local time; null for an unknown (zero) time. */
    public static String formatTime(long localTime) {
        if (localTime == 0) return null;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        // Uses the UTC zone so the already-shifted time prints as it is, not moved again by the
        // device's zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(localTime);
    }
}
