package it.weltavel.app.view.activity;

import static it.weltavel.app.view.activity.AdlTelemetryEngine.await;
import static it.weltavel.app.view.activity.AdlTelemetryEngine.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import it.norsalio.adl.core.engine.state.AdcAppState;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.device.bewell.BewellMeters;

/** J9, D-Bewell: single-measure screens read their values from the Bewell meter stand-ins. */
@RunWith(AppTestRunner.class)
public class AdlTelemetryBewellTest {

    private static final String MAC = "C0:26:DA:00:00:01";
    private AdlTelemetryEngine engine;

    @Before
    public void setUp() throws Exception {
        AdcAppState.reset(RuntimeEnvironment.getApplication());
        engine = new AdlTelemetryEngine().start();
        engine.phoneWithGpsAndBluetoothLe(true);
        engine.login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        if (engine != null) engine.stop();
    }

    /** Opens the screen of the template and taps the device button. */
    private static <T extends AdlTelemetrySingleActivity> T measure(Class<T> screen, int templateId) {
        Intent intent = new Intent().putExtra(AdlTelemetrySingleActivity.TAG_TEMPLATE_IDS, new int[]{templateId});
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        tap(activity.findViewById(R.id.telemetry_single_device));
        return activity;
    }

    private static void awaitText(android.app.Activity screen, int id, String text) {
        TextView view = screen.findViewById(id);
        try {
            await(() -> text.equals(view.getText().toString().replace(',', '.')));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + text + " but was " + view.getText(), e);
        }
    }

    @Test
    public void pulseOximeterGivesSpo2AndPulse() {
        BewellMeters.oximeter(MAC, 72, 97).advertise();
        AdlTelemetrySinglePulseOximetryActivity screen = measure(AdlTelemetrySinglePulseOximetryActivity.class, 6);
        awaitText(screen, R.id.measure_oxy_value, "97");
        awaitText(screen, R.id.measure_hrt_value, "72");
    }
}
