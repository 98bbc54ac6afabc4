/*
 * Joda DateTimeZone built on a platform TimeZone, with transition lookups served from a private
 * copy of that zone's transition table. The constructor copies the table once through reflection.
 * Offsets are delegated to the TimeZone, while isFixed, nextTransition and previousTransition
 * search the copied array, which holds seconds and is scaled to milliseconds on output. Any
 * failure to read the table leaves it empty, so the zone then reports itself fixed and without
 * transitions.
 */
package it.norsalio.mmc.core.util.time;

import android.annotation.SuppressLint;
import android.os.Build;

import it.norsalio.mmc.core.BuildConfig;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

import timber.log.Timber;

/*
 * Used below API 26, reads the transition table of the platform TimeZone.
 * */
class MmcDateTimeZoneImpAndroidLegacy extends DateTimeZone {

    private static final long[] EMPTY_TRANSITIONS = {};

    private final TimeZone timeZone;
    private long[] transitions;

    MmcDateTimeZoneImpAndroidLegacy(String id){
        super(id);
        timeZone = TimeZone.getTimeZone(id);
        if(timeZone == null){
            throw new IllegalArgumentException("Invalid TimeZone ID:"+id);
        }

        try {
            transitions = getTransitions(timeZone);
            // In debug builds only, an error is logged for any entry not strictly greater than the
            // one before it, because the binary searches below need ascending order.
            if(BuildConfig.DEBUG){
                long last = 0L;
                for(long i : transitions){
                    if(i <= last){
                        Timber.e("Error in transition table for timezone %s entries are unsorted!", timeZone.getID());
                    }
                    last = i;
                }
            }
        } catch (Exception e) {
            // Missing fields, access errors and cast failures all end here, leaving an empty table
            // instead of failing zone construction.
            transitions = EMPTY_TRANSITIONS;
            Timber.e("Transition table for timezone %s may be invalid.", id);
            e.printStackTrace();
        }
    }

    @Override
    public String getNameKey(long l) {
        return null;
    }

    @Override
    public int getOffset(long l) {
        return timeZone.getOffset(l);
    }

    @Override
    public int getStandardOffset(long l) {
        // Returns the zone's raw offset regardless of the instant passed in.
        return timeZone.getRawOffset();
    }

    @Override
    public boolean isFixed() {
        return transitions.length == 0;
    }

    @Override
    public long nextTransition(long instant) {
        long seconds = instant / 1000;
        int i = Arrays.binarySearch(transitions, seconds);
        // Take the table [100, 200] seconds. An instant of 150000 ms becomes 150, a miss with
        // insertion point 1, so 200000 is returned. An exact hit on 100 also steps to index 1, so
        // the result is strictly later. Past the last entry, the instant is returned.
        i = i >= 0 ? i + 1 : ~i;
        return i < transitions.length ? transitions[i] * 1000 : instant;
    }

    @Override
    public long previousTransition(long instant) {
        long seconds = instant / 1000;
        int i = Arrays.binarySearch(transitions, seconds);
        // With the same table, 150 gives index 0 and returns 100000. An exact hit on 200 steps
        // back to index 0, so the result is strictly earlier. With no earlier entry, the instant
        // is returned.
        i = i >= 0 ? i - 1 : ~i - 1;
        return i >= 0 ? transitions[i] * 1000 : instant;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MmcDateTimeZoneImpAndroidLegacy && getID().equals(((MmcDateTimeZoneImpAndroidLegacy) obj).getID());
    }

    @Override
    public TimeZone toTimeZone() {
        return timeZone;
    }

    @SuppressLint("PrivateApi")
    private static long[] getTransitions(TimeZone tz) throws IllegalAccessException, NoSuchFieldException {
        Class c = tz.getClass();
        Field f = c.getDeclaredField("mTransitions");
        f.setAccessible(true);
        // The private field is read as long[] from API 23 on and as int[] below. Any other type
        // raises ClassCastException, which the constructor catches.
        if(Build.VERSION.SDK_INT >= 23){
            return copyFromLongArray((long[]) f.get(tz));
        } else {
            return copyFromIntArray((int[]) f.get(tz));
        }
    }

    private static long[] copyFromLongArray(long[] src){
        if(src == null) return EMPTY_TRANSITIONS;
        long[] dst = new long[src.length];
        System.arraycopy(src, 0, dst, 0, src.length);
        return dst;
    }

    /**
     * Each int seconds value is widened to long so both platform layouts share one table type.
     */
    private static long[] copyFromIntArray(int[] src){
        if(src == null) return EMPTY_TRANSITIONS;
        long[] dst = new long[src.length];

        for(int i = 0; i < src.length; i++){
            dst[i] = (long) src[i];
        }

        return dst;
    }
}
