/*
 * Time-of-day interval between two Joda LocalTimes. It can be created from two bounds, from a
 * start plus a duration, or from an HHmmss string of one or two comma-separated times. Its
 * membership test also handles ranges that cross midnight.
 */
package it.norsalio.mmc.core.util.time;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MmcTimeInterval {

    public static final MmcTimeInterval ALL_DAY = new MmcTimeInterval(new LocalTime(0, 0, 0, 0), new LocalTime(23, 59, 59, 999));
    public static final MmcTimeInterval UNTIL_NOON = new MmcTimeInterval(new LocalTime(0, 0, 0, 0), new LocalTime(11, 59, 59, 999));
    public static final MmcTimeInterval TILL_MIDNIGHT = new MmcTimeInterval(new LocalTime(12, 0, 0, 0), new LocalTime(23, 59, 59, 999));
    private static final DateTimeFormatter timeFormatter =  DateTimeFormat.forPattern("HHmmss");

    public final LocalTime startTime, endTime;

    public MmcTimeInterval(LocalTime start, LocalTime end) {
        this.startTime = start;
        this.endTime = end;
    }

    /**
     * LocalTime addition wraps at midnight, so 23:00 plus 7200 seconds ends at 01:00 and yields a
     * midnight-crossing interval.
     */
    public MmcTimeInterval(LocalTime start, int durationSeconds) {
        this(start, start.plusSeconds(durationSeconds));
    }

    public MmcTimeInterval(String s) {
        String[] sp = s.split(",");
        startTime = LocalTime.parse(sp[0], timeFormatter);
        // Without a comma, the end equals the start.
        endTime = (sp.length > 1) ? LocalTime.parse(sp[1], timeFormatter) : startTime;
    }

    public boolean contains(LocalTime time) {
        if (time.equals(this.startTime)) return false;
        // Both ends are exclusive. When start is not before end, the range wraps: for 22:00 to
        // 02:00, 23:00 passes isAfter(start) and 01:00 passes isBefore(end), while 12:00 fails
        // both. If start equals end, every time except the start itself counts as inside.
        if (this.startTime.isBefore(this.endTime))
            return time.isBefore(this.endTime) && time.isAfter(this.startTime);
        return time.isBefore(this.endTime) || time.isAfter(this.startTime);
    }

    @Override
    public String toString() {
        return "TimeInterval{" +
                "startTime: " + MmcTimeUtils.renderTime(startTime) +
                ", endTime: " + MmcTimeUtils.renderTime(endTime) +
                '}';
    }
}
