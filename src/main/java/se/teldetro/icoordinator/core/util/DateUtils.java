/*
 * Converts dates to and from ISO 8601 text using GregorianCalendar. create builds a GMT calendar
 * from numeric fields and throws on bad values. parseIso8601 does not throw: a null, blank,
 * unmatched or out-of-range input comes back as an ErrorCalendar that holds the cause. Parsing
 * runs the regex, turns each optional group into a field through the safeParse helpers, sets the
 * zone and then forces a non-lenient recalculation. Both formatIso8601 methods share one
 * SimpleDateFormat, so both are synchronized.
 */
package se.teldetro.icoordinator.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {

    /**
     * Every part after the year is optional and separators may be left out, so "20140307" and
     * "2014-03-07 12:30" both match. The pattern is anchored only at the start, so trailing text
     * is ignored.
     */
    private static final Pattern ISO_8601_PATTERN = Pattern.compile(
            "^([0-9]{4})[-]?([0-9]{2})?[-]?([0-9]{2})?"  // 1 Year, 2 Month, 3 Day
          + "[T ]?([0-9]{2})?[\\x3a]?([0-9]{2})?"        // 4 Hour, 5 Minute
          + "[\\x3a]?([0-9]{2})?[\\x2e]?([0-9]{1,3})?"   // 6 Second, 7 MS
          + "([+-][0-9]{2})?[\\x3a]?([0-9]{2})?"         // 8 TImezone Hours, 9 Timezone Minute
    );

    /**
     * SimpleDateFormat is not thread-safe, and its zone is changed on each call, so every use
     * below sits in a synchronized method.
     */
    private static final SimpleDateFormat ISO8601_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");


    /**
     * Fields are taken in the order year, month, day, hour, minute, second, millisecond, and
     * missing trailing fields keep their epoch values; create(2020, 0, 15) gives
     * 2020-01-15T00:00:00.000 GMT.
     */
    public static Calendar create(Integer... parts) {

        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

        // Clear any previously set values
        calendar.setTimeInMillis(0);
        calendar.setLenient(false);

        if (parts.length <= 0) {
            throw new IllegalArgumentException(
                    "Cannot construct date without any parameters");
        }

        // All month values are zero-based, meaning Calendar.SEPTEMBER == 8
        // Parameters don't need recalculation but beware of this in internal operating

        int index = 0;

        calendar.set(Calendar.YEAR, parts[index]);
        index++;

        if (parts.length > index) {
            calendar.set(Calendar.MONTH, parts[index]);
            index++;
        }

        if (parts.length > index) {
            calendar.set(Calendar.DAY_OF_MONTH, parts[index]);
            index++;
        }

        if (parts.length > index) {
            calendar.set(Calendar.HOUR_OF_DAY, parts[index]);
            index++;
        }

        if (parts.length > index) {
            calendar.set(Calendar.MINUTE, parts[index]);
            index++;
        }

        if (parts.length > index) {
            calendar.set(Calendar.SECOND, parts[index]);
            index++;
        }

        if (parts.length > index) {
            calendar.set(Calendar.MILLISECOND, parts[index]);
        }

        // With leniency off, this is where an out-of-range field such as day 32 raises
        // IllegalArgumentException, and create lets it reach the caller.
        calendar.getTime(); // Force time recalculation

        return calendar;
    }

    /**
     * Example: "2014-03-07T12:30:45.5+01:00" gives 2014, March (field value 2), day 7,
     * 12:30:45.500 in zone GMT+0100. "2014" alone gives 1 January 2014 at midnight GMT, because
     * each absent field falls back to its helper's default.
     */
    public static Calendar parseIso8601(String timestamp) {

        Calendar calendar;

        if (timestamp == null) {

            calendar = new ErrorCalendar(new Exception("Parsed null."));

        } else {

            timestamp = timestamp.trim();

            if (timestamp.isEmpty()) {

                calendar = new ErrorCalendar(new Exception("Parsed empty string."));

            } else {

                Matcher iso8601 = ISO_8601_PATTERN.matcher(timestamp);

                if (!iso8601.find()) {

                    calendar = new ErrorCalendar(new Exception("Invalid ISO8601 formatting."));

                }  else {

                    try {

                        calendar = Calendar.getInstance();

                        calendar.setLenient(false);

                        calendar.set(Calendar.YEAR, safeParseInt(iso8601.group(1)));
                        calendar.set(Calendar.MONTH, safeParseIntMonth(iso8601.group(2)));
                        calendar.set(Calendar.DAY_OF_MONTH, safeParseIntDayOfMonth(iso8601.group(3)));
                        calendar.set(Calendar.HOUR_OF_DAY, safeParseInt(iso8601.group(4)));
                        calendar.set(Calendar.MINUTE, safeParseInt(iso8601.group(5)));
                        calendar.set(Calendar.SECOND, safeParseInt(iso8601.group(6)));
                        // A fraction of one or two digits is padded, so ".5" is 500 ms.
                        calendar.set(Calendar.MILLISECOND, safeParseInt(iso8601.group(7) == null
                                ? null : (iso8601.group(7) + "00").substring(0, 3)));

                        calendar.setTimeZone(safeParseTimeZone(
                                iso8601.group(8),
                                iso8601.group(9)
                        ));

                        calendar.getTime(); // Force time recalculation

                    } catch (IllegalArgumentException error) {
                        // NumberFormatException is a subclass of IllegalArgumentException and is
                        // caught here as well, so any parse or range failure becomes an
                        // ErrorCalendar.
                        calendar = new ErrorCalendar(error);
                    }

                }

            }

        }

        return calendar;
    }


    private static int safeParseInt(String writtenInt) {
        return writtenInt == null? 0:Integer.parseInt(writtenInt);
    }

    /**
     * Converts the written one-based month to Calendar's zero-based field. An absent month and
     * "00" both give 0 (January), while "13" gives 12 and is rejected on recalculation.
     */
    private static int safeParseIntMonth(String writtenIntMonth) {

        int month = safeParseInt(writtenIntMonth);

        // Force zero-based month
        month = month == 0? 0:month-1;

        return month;
    }

    private static int safeParseIntDayOfMonth(String writtenIntDayOfMonth) {
        int dayOfMonth = safeParseInt(writtenIntDayOfMonth);
        dayOfMonth = dayOfMonth == 0? 1:dayOfMonth; // Default to 1:st day of month
        return dayOfMonth;
    }

    /**
     * Builds a custom zone ID such as "GMT+0100" or "GMT-05", or plain "GMT" when there is no
     * offset. TimeZone.getTimeZone returns GMT for any ID it does not recognise.
     */
    private static TimeZone safeParseTimeZone(String writtenTimeZoneHours, String writtenTimeZoneMinutes) {

        String offset = "GMT"
            + (writtenTimeZoneHours == null?"":writtenTimeZoneHours)
            + (writtenTimeZoneMinutes == null?"":writtenTimeZoneMinutes);

        return TimeZone.getTimeZone(offset);
    }


    /**
     * Calendar returned on failed parsing, carrying the cause of the failure.
     */
    public static class ErrorCalendar extends GregorianCalendar{

        private final Throwable cause;


        public ErrorCalendar(String msg) {
            this(new Exception(msg));
        }

        /**
         * Callers can tell a failed parse by checking for this type and can read the reason
         * through exception().
         */
        public ErrorCalendar(Throwable cause) {
            super(0, 0, 0);
            this.cause = cause;
        }


        public Throwable exception() {
            return cause;
        }

    }


    /**
     * Formats in the calendar's own zone, so the output, such as "2014-03-07T12:30:45.500+0100",
     * keeps a parsed offset.
     */
    public static synchronized String formatIso8601(Calendar calendar) {
        ISO8601_FORMAT.setTimeZone(calendar.getTimeZone());
        return ISO8601_FORMAT.format(calendar.getTime());
    }

    /**
     * Formats milliseconds in GMT; zero formats the current time.
     */
    public static synchronized String formatIso8601(long timeInMillis) {
        ISO8601_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        return ISO8601_FORMAT.format(timeInMillis == 0? Calendar.getInstance().getTimeInMillis():timeInMillis);
    }

}
