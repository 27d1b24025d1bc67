/*
 * Static helpers move Date instants by a time zone's raw offset, reread a date's wall-clock text
 * from one zone in another, and clear the time of day; a null zone string means the JVM default
 * zone, and the methods share no state.
 */
package app.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public DateUtils() {
        super();
    }

    /**
     * Moves the instant back by the zone's offset, so with "GMT+02:00" the result is 7,200,000 ms
     * earlier.
     */
    public static Date convertToUtc(final Date date, final String currentZone) {
        return subtractZoneOffset(date, currentZone);
    }

    public static Date addZoneOffset(final Date date, final String timeZoneStr) {

        TimeZone tz = null;
        if (timeZoneStr == null) {
            tz = TimeZone.getDefault();
        }
        else {

            // An unknown ID yields GMT, giving a zero offset and an unchanged date.
            tz = TimeZone.getTimeZone(timeZoneStr);
        }
        int ms = tz.getRawOffset(); // should take into account daylight saving

        final long l = (date.getTime()) + ms;

        return new Date(l);
    }

    public static Date subtractZoneOffset(final Date date, final String timeZoneStr) {
        TimeZone tz = null;
        if (timeZoneStr == null) {
            tz = TimeZone.getDefault();
        }
        else {
            try {
                tz = TimeZone.getTimeZone(timeZoneStr);
            }
            catch (Exception ex) {
                AppLogger.getLogger().warn(ex.getMessage());
            }
        }
        int ms = tz.getRawOffset(); // should take into account daylight saving

        // Opposite of addZoneOffset, so applying both with one zone returns the original time.
        final long l = (date.getTime()) - ms;
        return new Date(l);
    }

    /**
     * converts the date in date timezone (dtz) to date in server timezone (stz).
     * 
     * @param date
     * @param dtz
     *            date timezone
     * @param stz
     *            server time zone
     */
    public static Date convertDateTimeZone2(final Date date, final TimeZone dtz, final TimeZone stz) {
        final DateFormat clientDateFormat = DateFormat.getDateTimeInstance();

        // set sever timezone
        clientDateFormat.setTimeZone(stz);
        // The text holds the wall-clock time the instant shows in stz.
        final String stringFromServer = clientDateFormat.format(date);
        // set client timezone for display
        clientDateFormat.setTimeZone(dtz);
        try {
            // Parsing that same text as dtz time moves the instant by the gap between the two
            // zones' offsets; a failure is logged and rethrown unchecked with the text.
            return clientDateFormat.parse(stringFromServer);
        }
        catch (final ParseException e) {
            AppLogger.getLogger().error("convertDateTimeZone() " + e.getMessage());
            throw new RuntimeException("Cannot parse date " + stringFromServer);
        }
    }

    public static Date truncateToDay(final Date date) {
        Date d = null;
        try {
            // Fields are cleared in the JVM default zone, so the result is local midnight.
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            d = cal.getTime();
        }
        catch (final Exception e) {
            // A null date fails in setTime, lands here, and makes the method return null.
            e.printStackTrace();
        }
        return d;
    }

    public static void main(final String[] args) {
        // Prints the current time moved two hours forward.
        System.out.println(addZoneOffset(new Date(), "GMT+02:00"));
    }

}
