/*
 * Checks the weight screen against a scale that either accepts or refuses pairing. When pairing is
 * accepted, weight, fat and BMI must reach the screen. When it is refused, the no-connection error
 * must appear and the weight must stay empty. Each test builds its own flow inside measureFrom, so
 * tearDown allows for a null flow.
 */
package it.weltavel.app.view.activity;

import static it.weltavel.app.AppFlow.tap;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stub.device.calrovia.CalroViaS9Scale;

/** D (CalroVia S9): the weight screen reads the scale through the gatherer and the S9 interface. */
@RunWith(AppTestRunner.class)
public class AdlTelemetryCalroViaS9Test {

    private AppFlow flow;

    @After
    public void tearDown() {
        if (flow != null) flow.close();
    }

    /** The weight screen of a logged-in patient, its device button tapped near this scale. */
    private AdlTelemetrySingleBodyWeightActivity measureFrom(boolean scaleAcceptsPairing, double kg, double fat, double bmi) throws Exception {
        // Bluetooth on before the agent service starts: its scanners take the phone's adapter then.
        flow = new AppFlow().phone(true).startService().login("patient01", "patient01pw");
        // The scale and its reading exist before the screen opens, so it is already present when
        // the device button is tapped.
        new CalroViaS9Scale("C4:7F:51:00:09:01", scaleAcceptsPairing).weighs(kg, fat, bmi);
        AdlTelemetrySingleBodyWeightActivity screen = AppFlow.measuring(AdlTelemetrySingleBodyWeightActivity.class, 10);
        tap(screen.findViewById(R.id.telemetry_single_device));
        return screen;
    }

    private static String text(AdlTelemetrySingleBodyWeightActivity screen, int id) {
        // Commas become dots so decimal text compares the same under locales with a comma
        // separator.
        return ((TextView) screen.findViewById(id)).getText().toString().replace(',', '.');
    }

    @Test
    public void theWeighingReachesTheWeightScreen() throws Exception {
        AdlTelemetrySingleBodyWeightActivity screen = measureFrom(true, 72.4, 23.5, 24.1);
        // The wait ends on the first non-empty weight text; the three fields are compared after
        // that.
        flow.until(() -> !text(screen, R.id.measure_wei_value).isEmpty());
        assertEquals("72.4", text(screen, R.id.measure_wei_value));
        assertEquals("23.5", text(screen, R.id.measure_bfp_value));
        assertEquals("24.1", text(screen, R.id.measure_bmi_value));
    }

    @Test
    public void aRefusedPairingEndsWithTheMeterConnectionError() throws Exception {
        AdlTelemetrySingleBodyWeightActivity screen = measureFrom(false, 80, 20, 25);
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.adc_app_error_meter_no_connection_description, "CalroVia S9"), message.getText().toString());
        // An empty weight field shows that no reading reached the screen before the error.
        assertEquals("", text(screen, R.id.measure_wei_value));
    }
}
