// Stand-in for the XYZlife BC1 SDK's serial-number licence check com.alrira.ch.policy.SnPolicy
// (missing from the vendored tree). The real rule and serial ranges are the vendor's and cannot
// be had, so this stand-in ALWAYS refuses: no app is authorised and no serial range is admitted.
// Nothing switches it off.
package com.alrira.ch.policy;

import android.content.Context;

import com.alrira.ch.bc1sdk.BC1LogSystem;
import com.alrira.ch.log.LogSystemCore;

public class SnPolicy {
    /** One "pattern-start-end" entry that admits no serial: the pattern matches only an empty
     *  serial and the range 1..0 is empty. */
    private static final String NO_SERIAL_RANGE = "^$-1-0";

    private final LogSystemCore logSystem;

    public SnPolicy(LogSystemCore logSystem) {
        this.logSystem = logSystem;
    }

    public boolean isAuthorized(Context context) {
        logSystem.writeLog("SnPolicy", "BC1 SDK not authorised", BC1LogSystem.LogLevel.LogLevelInfo);
        return false;
    }

    public String getSerialRanges() {
        return NO_SERIAL_RANGE;
    }
}
