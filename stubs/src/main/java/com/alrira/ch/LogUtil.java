// Stand-in for the XYZlife BC1 SDK's com.alrira.ch.LogUtil (missing from the vendored tree):
// writes a debug line to the Android log under the given tag, or "LogUtil" when it is empty.
package com.alrira.ch;

import android.util.Log;

public class LogUtil {
    public static void log(String tag, String message) {
        Log.d(tag == null || tag.isEmpty() ? "LogUtil" : tag, message);
    }
}
