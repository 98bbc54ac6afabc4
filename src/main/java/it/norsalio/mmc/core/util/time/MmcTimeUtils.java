/*
 * Converts between epoch milliseconds, Joda date/time objects and compact UTC text stamps, and
 * renders values in the device's zone for display. All three shared formatters are pinned to UTC,
 * so every stamp they print or parse is UTC whatever zone the input carries. The parse methods
 * accept exactly the patterns the render methods produce, so each render/parse pair round-trips at
 * one-second precision.
 */
package it.norsalio.mmc.core.util.time;

import android.content.Context;

import it.norsalio.mmc.core.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MmcTimeUtils {
    /**
     * Shared by every method; Joda formatters are immutable and thread-safe, so one static
     * instance serves all callers, and the literal 'T' and 'Z' mark the result as UTC.
     */
    private static final DateTimeFormatter tsFormatter = DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss'Z'").withZoneUTC();
    private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyyMMdd").withZoneUTC();
    private static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HHmmss").withZoneUTC();

    /**
     * Renders an instant time as UTC date using the standard timestamp format
     */
    public static String render(long unixTimeUTC) {
        DateTime dateTime = new DateTime(unixTimeUTC, DateTimeZone.UTC);
        return tsFormatter.print(dateTime);
    }

    public static String renderDateTime(DateTime dateTime) {
        return tsFormatter.print(dateTime);
    }


    /**
     * Throws IllegalArgumentException if the text does not match the full timestamp pattern
     * exactly.
     */
    public static long parse(String timeStamp) {
        DateTime parsed = DateTime.parse(timeStamp, tsFormatter);
        return parsed.getMillis();
    }

    /**
     * Returns current time as UTC unix timestamp in milliseconds
     */
    public static long now() {
        return DateTime.now(DateTimeZone.UTC).getMillis();
    }

    /**
     * The formatter's UTC zone overrides the argument's zone: an instant at 00:30 in a +01:00 zone
     * prints the previous day's date.
     */
    public static String renderDateFromDateTime(DateTime dateTime) {
        return dateFormatter.print(dateTime);
    }

    public static String renderTimeFromDateTime(DateTime dateTime) {
        return timeFormatter.print(dateTime);
    }

    public static DateTime parseDateAsDateTime(String timeStamp) {
        return DateTime.parse(timeStamp, dateFormatter);
    }

    public static DateTime parseDateTime(String timeStamp) {
        return DateTime.parse(timeStamp, tsFormatter);
    }

    public static LocalDate parseDate(String dateStamp) {
        return LocalDate.parse(dateStamp, dateFormatter);
    }

    public static String renderTime(LocalTime time) {
        return timeFormatter.print(time);
    }

    public static String renderDate(LocalDate date) {
        return dateFormatter.print(date);
    }

    public static LocalTime parseTime(String timeStamp) {
        return LocalTime.parse(timeStamp, timeFormatter);
    }

    /**
     * True once the deadline has been reached, inclusive: with referenceTime 1000 and duration 500
     * it turns true when the clock reads 1500 ms.
     */
    public static boolean nowElapsed(long duration, long referenceTime) {
        return (referenceTime + duration) <= DateTime.now(DateTimeZone.UTC).getMillis();
    }

    public static String renderDateTimeToLocalDate(DateTime dateTime, Context context) {
        // Shifts the instant to the device's default zone before taking the date, then formats
        // with a pattern read from app resources, so the output follows both locale resources and
        // local time.
        return dateTime.withZone(DateTimeZone.getDefault()).toLocalDate().toString(context.getString(R.string.mmc_date_format));
    }

    public static String renderDateTimeToLocalTime(DateTime dateTime, Context context) {
        return dateTime.withZone(DateTimeZone.getDefault()).toLocalTime().toString(context.getString(R.string.mmc_time_format));
    }

    /**
     * Gives the wall-clock reading in the device's default zone; toLocalDate and toLocalTime both
     * go through this.
     */
    public static LocalDateTime toLocal(DateTime dateTime) {
        return new LocalDateTime(dateTime, DateTimeZone.getDefault());
    }

    public static LocalDate toLocalDate(DateTime dateTime) {
        return toLocal(dateTime).toLocalDate();
    }

    public static LocalDate nowAsLocalDate() {
        return LocalDate.now(DateTimeZone.getDefault());
    }

    public static DateTime nowAsDateTime() {
        return MmcTimeUtils.nowAsDateTime(false);
    }

    public static DateTime nowAsDateTime(boolean toSeconds) {
        DateTime now = DateTime.now(DateTimeZone.UTC);

        if (toSeconds) {
            // Truncates to whole seconds: 12:00:00.750 loses 750 ms and becomes 12:00:00.000,
            // matching what the timestamp format can hold.
            now = now.minus(now.millisOfSecond().get());
        }

        return now;
    }

    public static LocalTime toLocalTime(DateTime dateTime) {
        return toLocal(dateTime).toLocalTime();
    }

    public static DateTime parse(long timestamp) {
        return new DateTime(timestamp, DateTimeZone.UTC);
    }
}
