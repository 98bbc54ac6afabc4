// Stand-in for the XYZlife BC1 SDK's com.alrira.ch.Logger (missing from the vendored tree):
// writes a debug line to the Android log.
package com.alrira.ch;

import android.util.Log;

public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
