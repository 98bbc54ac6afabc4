/*
 * Joda time zone Provider backed by the Android platform. The id set is a snapshot of
 * TimeZone.getAvailableIDs taken at construction. getZone builds a zone per id, choosing the
 * java.time implementation on API 26 and later and the transition-table one below. Built zones are
 * cached by id under weak references, so they are reused while something still holds them and
 * rebuilt once collected.
 */
package it.norsalio.mmc.core.util.time;

import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

public class MmcDateTimeZoneProviderForAndroid implements Provider {

    private final Set<String> dtzIds;
    private final HashMap<String, WeakReference<DateTimeZone>> dtzCache;

    public MmcDateTimeZoneProviderForAndroid() {
        dtzIds = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(TimeZone.getAvailableIDs())));
        dtzCache = new HashMap<>();
    }

    @Override
    public DateTimeZone getZone(String id) {
        // UTC short-circuits to Joda's own constant. Ids outside the snapshot return null, and a
        // null id throws at this comparison.
        if (id.equals("UTC")) return DateTimeZone.UTC;
        if (dtzIds.contains(id)) {
            // The cache is a plain HashMap, so lookup and insert happen under its lock to stay
            // consistent across threads.
            synchronized (dtzCache) {
                WeakReference<DateTimeZone> reference = dtzCache.get(id);
                if (reference != null) {
                    DateTimeZone tz = reference.get();
                    if (tz != null) {
                        return tz;
                    }
                }

                DateTimeZone tz = Build.VERSION.SDK_INT >= 26 ?
                        new MmcDateTimeZoneImpAndroidJavaTime(id)
                        : new MmcDateTimeZoneImpAndroidLegacy(id);
                dtzCache.put(id, new WeakReference<>(tz));
                return tz;
            }
        }
        return null;
    }

    @Override
    public Set<String> getAvailableIDs() {
        return dtzIds;
    }
}
