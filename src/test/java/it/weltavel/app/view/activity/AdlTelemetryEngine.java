package it.weltavel.app.view.activity;

import android.view.View;

import java.util.function.BooleanSupplier;

import it.weltavel.app.AppFlow;

/** What LinktopHc03Test and VitalographLungMonitorTest still call it by; AppFlow does the work. */
public final class AdlTelemetryEngine {

    private static AppFlow flow;

    AdlTelemetryEngine start() throws Exception {
        flow = new AppFlow().startService();
        return this;
    }

    /**
     * After the agent service starts, as the callers have it (with the phone first, the ECG
     * gathering of LinktopHc03Test ends at once without measures).
     */
    void phoneWithGpsAndBluetoothLe(boolean bluetoothOn) throws Exception {
        flow.phone(bluetoothOn);
    }

    void login(String user, String password) throws Exception {
        flow.login(user, password);
    }

    void stop() {
        flow.close();
    }

    static void await(BooleanSupplier condition) {
        try {
            flow.until(condition);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void tap(View view) {
        AppFlow.tap(view);
    }
}
