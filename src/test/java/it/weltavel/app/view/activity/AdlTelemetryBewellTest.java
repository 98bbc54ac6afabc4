/*
 * Runs each single-measure screen, and the continuous screen for ECG, against a peer that
 * advertises one meter with fixed readings. It checks what the screen shows, the commands the app
 * wrote to the peer, or the error dialog when the link drops. Each test advertises its peer first,
 * then opens the screen for a template id and taps its device button, and the app's gatherer finds
 * the peer over the phone's Bluetooth. Continuous measures are caught by subscribing this test to
 * the default event bus. Teardown waits for the app to let the peer go before the flow closes.
 */
package it.weltavel.app.view.activity;

import static it.weltavel.app.AppFlow.tap;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreContinuousMeasures;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stub.device.bewell.BewellMeters;
import stub.device.bewell.BewellPeer;

/** Single-measure screens read their values from the Bewell meter stand-ins. */
@RunWith(AppTestRunner.class)
public class AdlTelemetryBewellTest {

    /** Each test its own device: the SDK's bus outlives a test. */
    private static int devices;
    /**
     * JUnit builds a new instance for each test, so this initializer runs once per test. The first
     * gets C0:26:DA:00:00:01, the next C0:26:DA:00:00:02, and so on.
     */
    private final String MAC = String.format("C0:26:DA:00:00:%02X", ++devices);
    private AppFlow flow;
    private BewellPeer peer;
    /**
     * A copy-on-write list lets the subscriber append while the test thread streams over it
     * without a ConcurrentModificationException.
     */
    private final java.util.List<AdcMeasure> continuous = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * It receives events only while registered, which only the ECG test does. Each command's whole
     * array is appended, so packets pile up in arrival order.
     */
    @Subscribe
    public void onContinuous(AdcCmdStoreContinuousMeasures cmd) {
        continuous.addAll(java.util.Arrays.asList(cmd.getObj()));
    }

    @Before
    public void setUp() throws Exception {
        // the phone first, so that the gatherer scans with its adapter
        flow = new AppFlow().phone(true).startService().login("patient01", "patient01pw");
    }

    @After
    public void tearDown() throws Exception {
        // Unregistering first keeps late packets out of the list once the test is over.
        EventBus.getDefault().unregister(this);
        // the app lets the meter go and takes its callback off the SDK's bus (which outlives
        // the test, and whose scale profile handler takes any scale's events)
        if (peer != null) {
            // It waits until the app has dropped the link to this test's peer, then lets more time
            // pass with settle before the flow closes.
            flow.until(() -> !peer.connected());
            flow.settle(1500);
        }
        // flow stays null when the login chain in setUp threw before the assignment.
        if (flow != null) flow.close();
    }

    /** Opens the screen of the template and taps the device button. */
    private static <T extends AdlTelemetrySingleActivity> T measure(Class<T> screen, int templateId) {
        // The screen is opened for the given template id, and the device-button tap starts the
        // read that the advertised peer answers.
        T activity = AppFlow.measuring(screen, templateId);
        tap(activity.findViewById(R.id.telemetry_single_device));
        return activity;
    }

    private void awaitText(android.app.Activity screen, int id, String text) throws Exception {
        TextView view = screen.findViewById(id);
        try {
            // Commas become dots, so a locale that writes 36,8 still matches "36.8". until keeps
            // polling and fails with an AssertionError if the text never matches.
            flow.until(() -> text.equals(view.getText().toString().replace(',', '.')));
        } catch (AssertionError e) {
            // The rethrow carries the text the field held last, so a failure shows what the screen
            // displayed and not only that the wait ran out.
            throw new AssertionError("expected " + text + " but was " + view.getText(), e);
        }
    }

    @Test
    public void pulseOximeterGivesSpo2AndPulse() throws Exception {
        // The peer reports pulse 72 and SpO2 97. The screen puts them in separate fields, which
        // are checked one by one.
        peer = BewellMeters.oximeter(MAC, 72, 97).advertise();
        AdlTelemetrySinglePulseOximetryActivity screen = measure(AdlTelemetrySinglePulseOximetryActivity.class, 6);
        awaitText(screen, R.id.measure_oxy_value, "97");
        awaitText(screen, R.id.measure_hrt_value, "72");
    }

    @Test
    public void thermometerGivesTheTemperature() throws Exception {
        // 368 comes out as 36.8 on screen: 368 / 10 = 36.8, one decimal.
        peer = BewellMeters.thermometer(MAC, 368).advertise();
        awaitText(measure(AdlTelemetrySingleTemperatureActivity.class, 9), R.id.measure_tmp_value, "36.8");
    }

    @Test
    public void glucometerGivesTheLastStoredReading() throws Exception {
        // The meter holds the readings 112 and 95, and the screen must end up showing 112.
        peer = BewellMeters.glucometer(MAC, 112, 95).advertise();
        AdlTelemetrySingleBloodGlucoseActivity screen = measure(AdlTelemetrySingleBloodGlucoseActivity.class, 8);
        // the reading carries no control flag: the screen asks, and it is a normal reading
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The negative button answers the control-solution question, so the reading is taken as a
        // normal one before its value is awaited.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        awaitText(screen, R.id.measure_gly_value, "112");
    }

    @Test
    public void bt1ArmMonitorGivesPressureAndPulseInSingleMode() throws Exception {
        // Systolic 128, diastolic 82, pulse 66, each checked in its own field below.
        peer = BewellMeters.bloodPressure(MAC, "BW-BT1", 128, 82, 66).advertise();
        AdlTelemetrySingleBloodPressureActivity screen = measure(AdlTelemetrySingleBloodPressureActivity.class, 5);
        awaitText(screen, R.id.measure_sys_value, "128");
        awaitText(screen, R.id.measure_dia_value, "82");
        awaitText(screen, R.id.measure_hrt_value, "66");
        // the single-mode command went out first
        assertEquals(0x11, peer.written().get(0)[3]);
    }

    @Test
    public void scaleGivesWeightAndFatAfterTheProfileSteps() throws Exception {
        // 725 appears as 72.5 kg and 214 as 21.4 % fat, both in tenths. The other arguments are
        // not asserted here.
        peer = BewellMeters.scale(MAC, "BW-SC6W", 725, 214, 521, 386, 31, 1580).advertise();
        AdlTelemetrySingleBodyWeightActivity screen = measure(AdlTelemetrySingleBodyWeightActivity.class, 10);
        awaitText(screen, R.id.measure_wei_value, "72.5");
        awaitText(screen, R.id.measure_bfp_value, "21.4");
        // delete, bind (height 174, male), choose
        assertEquals(0xA1, peer.written().get(0)[3] & 0xFF);
        assertEquals(0xA0, peer.written().get(1)[3] & 0xFF);
        assertEquals(0xA5, peer.written().get(2)[3] & 0xFF);
    }

    @Test
    public void ecgStreamsWaveAndHeartRateOnTheContinuousScreen() throws Exception {
        // Registration comes before the peer advertises and the screen opens, so the first ECG
        // packet is not missed.
        EventBus.getDefault().register(this);
        peer = BewellMeters.ecg(MAC, 75, 2600).advertise();
        AdlTelemetryContinuousActivity screen = AppFlow.measuring(AdlTelemetryContinuousActivity.class, 4);
        Button startStop = screen.findViewById(R.id.telemetry_continuous_start_stop);
        tap(startStop);
        flow.until(() -> continuous.stream().anyMatch(m -> m.type == AdcMeasure.Type.Ecg));
        // This is the expected first ECG packet: 272 samples, all equal. With a raw level of 2600,
        // 552 / 260 = 2.123 mV, stored as 2123.
        short[] window = new short[272];
        java.util.Arrays.fill(window, (short) 2123); // (2600 - 2048) / 260 mV, in thousandths
        AdcMeasure ecg = continuous.stream().filter(m -> m.type == AdcMeasure.Type.Ecg).findFirst().get();
        assertEquals(AdcMeasureUtils.wrap(window), ecg.value);
        assertEquals("75", continuous.stream().filter(m -> m.type == AdcMeasure.Type.HeartRate).findFirst().get().value);
        // The second tap stops the gathering before tearDown waits for the disconnect.
        tap(startStop);
    }

    @Test
    public void aMeterThatDisconnectsMidMeasureEndsWithTheError() throws Exception {
        // The peer is built by hand with a service but no meter readings. It is also stored in
        // peer, so tearDown waits for its disconnect.
        BewellPeer silent = peer = new BewellPeer(MAC, "iChoice").service("BA11F08C", new String[]{"CD20"}, "CD01", "CD02", "CD03", "CD04").advertise();
        AdlTelemetrySinglePulseOximetryActivity screen = measure(AdlTelemetrySinglePulseOximetryActivity.class, 6);
        // The link drops only after the app has written to the peer, that is, mid-measure rather
        // than before a connection.
        flow.until(() -> !silent.written().isEmpty());
        silent.dropLink();
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The expected message is the disconnected-meter string, formatted with the meter name
        // that this template's screen reports.
        assertEquals(screen.getString(R.string.adc_app_error_meter_disconnected_description, "Bewell MyOxy"), message.getText().toString());
    }
}
