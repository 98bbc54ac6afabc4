/*
 * Joda DateTimeZone backed by java.time zone rules, chosen by MmcDateTimeZoneProviderForAndroid on
 * API 26 and later. Each offset or transition query wraps the Joda millisecond instant in an
 * Instant, asks the ZoneId's rules, and scales the seconds-based answer back to milliseconds.
 * toTimeZone returns the platform TimeZone looked up for the same id. getNameKey returns null.
 */
package it.norsalio.mmc.core.util.time;

import android.annotation.TargetApi;
import android.os.Build;

import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransition;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

@TargetApi(Build.VERSION_CODES.O)
class MmcDateTimeZoneImpAndroidJavaTime extends DateTimeZone {

    private static final long[] EMPTY_TRANSITIONS = {};
    private long[] transitions;
    private final TimeZone timeZone;
    private final ZoneId zoneId;

    MmcDateTimeZoneImpAndroidJavaTime(String id){
        super(id);
        timeZone = TimeZone.getTimeZone(id);
        zoneId = ZoneId.of(id);
        if(timeZone == null || zoneId == null){
            throw new IllegalArgumentException("Invalid TimeZone ID:"+id);
        }
    }

    @Override
    public String getNameKey(long l) {
        return null;
    }

    @Override
    public int getOffset(long l) {
        // java.time reports offsets in seconds while Joda expects milliseconds. For example,
        // +02:00 gives 7200 * 1000 = 7,200,000.
        return zoneId.getRules().getOffset(Instant.ofEpochMilli(l)).getTotalSeconds() * 1000;
    }

    @Override
    public int getStandardOffset(long l) {
        return zoneId.getRules().getStandardOffset(Instant.ofEpochMilli(l)).getTotalSeconds() * 1000;
    }

    @Override
    public boolean isFixed() {
        return zoneId.getRules().isFixedOffset();
    }

    @Override
    public long nextTransition(long l) {
        ZoneOffsetTransition transition = zoneId.getRules().nextTransition(Instant.ofEpochMilli(l));
        // When the rules report no further transition, the input instant itself is returned. The
        // legacy implementation and previousTransition below use the same convention.
        return transition != null ? transition.toEpochSecond() * 1000L : l;
    }

    @Override
    public long previousTransition(long l) {
        ZoneOffsetTransition transition = zoneId.getRules().previousTransition(Instant.ofEpochMilli(l));
        return transition != null ? transition.toEpochSecond() * 1000L : l;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MmcDateTimeZoneImpAndroidJavaTime && getID().equals(((MmcDateTimeZoneImpAndroidJavaTime) obj).getID());
    }

    @Override
    public TimeZone toTimeZone() {
        return timeZone;
    }
}
