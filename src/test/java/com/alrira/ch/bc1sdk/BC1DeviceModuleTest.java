/*
 * Takes the module singleton for the test application, records every status and data callback in
 * one list, drives scan, connect and security-code skip, then runs the main looper for two
 * seconds. It checks that the only report is the scan stop, with no devices listed and no stored
 * data.
 */
package com.alrira.ch.bc1sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import it.weltavel.app.AppTestRunner;

/** The BC1 job begins behind the SDK's serial-number licence check, which refuses this app. */
@RunWith(AppTestRunner.class)
public class BC1DeviceModuleTest {

    @Test
    public void unauthorisedModuleOnlyReportsTheScanEnd() {
        final List<Object> reported = new ArrayList<>();
        BC1DeviceModule module = BC1DeviceModule.getInstance(RuntimeEnvironment.getApplication());
        module.setListener(new IBC1DeviceNotification() {
            @Override
            public void statusChanged(BC1DeviceModule.BC1StatusCode status) {
                reported.add(status);
            }

            @Override
            public void dataReceived(BC1DeviceModule.BC1DataCode dataCode, List records) {
                reported.add(dataCode);
            }
        });

        module.scanDevice();
        module.connectDeviceByUUID("00:11:22:33:44:55");
        module.skipSecurityCode();
        // Runs the main-looper tasks due within the next two seconds, so callbacks the module
        // posts with a delay have fired before the checks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Comparing with a one-element list checks both that exactly one callback came and that it
        // was ScanStop.
        assertEquals(Collections.singletonList(BC1DeviceModule.BC1StatusCode.BC1StatusCodeScanStop), reported);
        assertTrue(module.getDeviceList().isEmpty());
        assertEquals(0, module.getStoredDataLength());
    }
}
