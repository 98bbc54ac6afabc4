// Stand-in for the HC-03 SDK's BleDevLog (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry): debug logging.
package com.zendatro.utils;

import android.util.Log;

public final class BleDevLog {

    private BleDevLog() {
    }

    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}
