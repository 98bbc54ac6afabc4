// Stand-in for the XYZlife BC1 SDK's com.alrira.ch.handler.HandlerHub (missing from the vendored
// tree): the one Handler that the SDK's BLE service and device module post their steps to. It
// runs on the main looper, where Android delivers the Bluetooth callbacks.
package com.alrira.ch.handler;

import android.os.Handler;
import android.os.Looper;

public class HandlerHub {
    private static HandlerHub instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HandlerHub getInstance() {
        if (instance == null) instance = new HandlerHub();
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
