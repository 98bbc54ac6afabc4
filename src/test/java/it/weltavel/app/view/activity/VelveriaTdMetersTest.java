/*
 * Runs the single-measure screens against simulated Velveria meters. Each test builds a TdMeter
 * with stored records, and readFrom puts it on air with TdMeterAir at one fixed address. readFrom
 * then opens the screen for a template id and taps the device button. flow.until polls until the
 * expected field or dialog shows, and only then are the values asserted. The class runs with
 * TdMeterAir's Device and Scanner shadows. setUp logs in and subscribes the test to EventBus so
 * that gathering-end events can be counted; tearDown unsubscribes, clears TdMeterAir and closes
 * the flow.
 */
package it.weltavel.app.view.activity;

import static it.weltavel.app.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.norsalio.adl.core.engine.eventbus.AdcEvtGatheringEnd;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;

import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import stub.device.velveria.TdMeter;

/**
 * TD meters: a single-measure screen reads its TD meter over Bluetooth (BLE scan,
 * name match, RFCOMM link, SDK detection and record read) and shows the meter's reading.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {TdMeterAir.Device.class, TdMeterAir.Scanner.class})
public class VelveriaTdMetersTest {

    // Every meter goes on air at this one address; the temperature test puts its second meter at
    // it after the first reading.
    private static final String ADDRESS = "00:11:22:33:44:55";
    private AppFlow flow;
    // Counts gathering-end events; volatile because the subscriber writes it on whichever thread
    // EventBus posts from, while flow.until's lambda reads it.
    private volatile int ends;

    // Only counts events; EventBus registration needs at least one @Subscribe method in the class,
    // which this one provides.
    @Subscribe
    public void onGatheringEnd(AdcEvtGatheringEnd end) {
        ends++;
    }

    @Before
    public void setUp() throws Exception {
        flow = new AppFlow().phone(true).startService().login("patient01", "patient01pw");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unsubscribing first means no gathering-end event reaches this instance once the test is
        // over.
        EventBus.getDefault().unregister(this);
        // Called statically, so the meters put on air in this test are removed before the next one
        // runs.
        TdMeterAir.clear();
        // JUnit runs @After even when setUp throws, so flow may still be null here; the check
        // keeps a NullPointerException from being added to the setUp failure.
        if (flow != null) flow.close();
    }

    /** Opens the screen of the template, puts the meter on air and taps "from device". */
    private static <T extends AdlTelemetrySingleActivity> T readFrom(TdMeter meter, Class<T> screen, int templateId) {
        // The meter is put on air before the screen opens and before the tap, so it is already
        // there when the reading starts.
        TdMeterAir.put(ADDRESS, meter);
        T activity = AppFlow.measuring(screen, templateId);
        // The tap only starts the reading; the method returns at once and callers wait with
        // flow.until.
        tap(activity.findViewById(R.id.telemetry_single_device));
        return activity;
    }

    private static String text(AdlTelemetrySingleActivity screen, int id) {
        // Commas become dots so the assertions hold under a locale that shows 72.4 as "72,4".
        return ((TextView) screen.findViewById(id)).getText().toString().replace(',', '.');
    }

    @Test
    public void td3128PressureAndPulseReachTheScreenAndTheMeterIsClearedAndTurnedOff() throws Exception {
        // Stores one blood-pressure record (128, 97, 82, 71); the screen is expected to show 128
        // as systolic, 82 as diastolic and 71 as pulse, and 97 is not checked.
        TdMeter meter = new TdMeter("TD3128", 1).storeBloodPressure(new Date(), 128, 97, 82, 71);
        AdlTelemetrySingleBloodPressureActivity screen = readFrom(meter, AdlTelemetrySingleBloodPressureActivity.class, 5);

        // Only the pulse field is waited on; the systolic and diastolic fields are read right
        // after without a wait of their own.
        flow.until(() -> !text(screen, R.id.measure_hrt_value).isEmpty());
        assertEquals("128", text(screen, R.id.measure_sys_value));
        assertEquals("82", text(screen, R.id.measure_dia_value));
        assertEquals("71", text(screen, R.id.measure_hrt_value));
        // the reading is taken: the meter's records are cleared and it is turned off
        flow.until(() -> !meter.isOn());
        // Zero stored readings once the meter is off means the records that were read have been
        // cleared.
        assertEquals(0, meter.storedReadings());
    }

    @Test
    public void td4279GlucoseReachesTheScreen() throws Exception {
        TdMeter meter = new TdMeter("TD4279", 1).storeGlucose(new Date(), 104);
        AdlTelemetrySingleBloodGlucoseActivity screen = readFrom(meter, AdlTelemetrySingleBloodGlucoseActivity.class, 8);
        // the meter does not say whether it read a control solution: the screen asks, "no"
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The negative button answers "no"; the glucose value and the unchecked control-solution
        // box are asserted right after, with no further wait.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("104", text(screen, R.id.measure_gly_value));
        assertFalse(((CheckBox) screen.findViewById(R.id.telemetry_single_ctrl_checkbox)).isChecked());
    }

    @Test
    public void td8255SpO2AndPulseReachTheScreen() throws Exception {
        // Stores an SpO2 record of 96 with pulse 64, expected in the oxygen and heart-rate fields.
        TdMeter meter = new TdMeter("TD8255", 1).storeSpO2(new Date(), 96, 64);
        AdlTelemetrySinglePulseOximetryActivity screen = readFrom(meter, AdlTelemetrySinglePulseOximetryActivity.class, 6);
        flow.until(() -> !text(screen, R.id.measure_hrt_value).isEmpty());
        assertEquals("96", text(screen, R.id.measure_oxy_value));
        assertEquals("64", text(screen, R.id.measure_hrt_value));
    }

    /** The scale's weight and body mass index reach their fields. */
    @Test
    public void td2555WeightAndBmiReachTheScreen() throws Exception {
        // Of the three stored values, 72.4 is expected as the weight and the third, 24.1, as the
        // BMI; 23.5 is not checked.
        TdMeter meter = new TdMeter("TD2555", 1).storeWeight(new Date(), 72.4, 23.5, 24.1);
        AdlTelemetrySingleBodyWeightActivity screen = readFrom(meter, AdlTelemetrySingleBodyWeightActivity.class, 10);
        flow.until(() -> !text(screen, R.id.measure_wei_value).isEmpty());
        assertEquals("72.4", text(screen, R.id.measure_wei_value));
        assertEquals("24.1", text(screen, R.id.measure_bmi_value));
    }

    /** The TD1261 is tagged as a tympanic thermometer, the TD1241 as a distance one. */
    @Test
    public void td1261AndTd1241TemperaturesReachTheScreenWithTheirThermometerType() throws Exception {
        TdMeter tympanic = new TdMeter("TD1261", 1).storeTemperature(new Date(), 37.2, 22.0);
        AdlTelemetrySingleTemperatureActivity screen = readFrom(tympanic, AdlTelemetrySingleTemperatureActivity.class, 9);
        flow.until(() -> !text(screen, R.id.measure_tmp_value).isEmpty());
        assertEquals("37.2", text(screen, R.id.measure_tmp_value));
        // The thermometer type is read back from the ThermoType meta of the temperature measure in
        // the screen's measures map.
        assertEquals("thermo_ir_tympanic", screen.measures.get(AdcMeasure.Type.Temperature).getMeta(AdcMeasure.Meta.Key.ThermoType));
        // Waits for the first gathering to end, then sleeps and drains the main looper so that
        // whatever the end of that reading posted has run before the second meter is read.
        flow.until(() -> ends > 0);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        TdMeter distance = new TdMeter("TD1241", 1).storeTemperature(new Date(), 36.6, 21.0);
        // Putting the TD1241 at the same address and tapping again starts a second reading on the
        // same screen.
        TdMeterAir.put(ADDRESS, distance);
        tap(screen.findViewById(R.id.telemetry_single_device));
        // The field already shows "37.2", so a non-empty wait would pass at once; the wait is for
        // "36.6" itself.
        flow.until(() -> "36.6".equals(text(screen, R.id.measure_tmp_value)));
        assertEquals("thermo_ir_distance", screen.measures.get(AdcMeasure.Type.Temperature).getMeta(AdcMeasure.Meta.Key.ThermoType));
    }

    /**
     * A meter answering the record command with another command's frame: the SDK's
     * MeterCmdWrongException makes the interface reconnect with the meter left on, five times, then
     * the reading ends with the connection error.
     */
    @Test
    public void aMeterAnsweringTheWrongCommandIsReconnectedFiveTimesThenTheReadingEndsWithTheConnectionError() throws Exception {
        // answerWith(0x26, 0x25) makes this otherwise normal TD3128 reply to command 0x26 with a
        // 0x25 frame, the wrong answer this test is about.
        TdMeter meter = new TdMeter("TD3128", 1).storeBloodPressure(new Date(), 128, 97, 82, 71).answerWith(0x26, 0x25);
        AdlTelemetrySingleBloodPressureActivity screen = readFrom(meter, AdlTelemetrySingleBloodPressureActivity.class, 5);

        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The no-connection description is filled with the meter's display name, "Velveria
        // TD3128".
        assertEquals(screen.getString(R.string.adc_app_error_meter_no_connection_description, "Velveria TD3128"), message.getText().toString());
        // Six 0x26 commands are expected: the first attempt plus five reconnects, each of which
        // sends the command again.
        assertEquals(6, meter.commandsReceived().stream().filter(c -> c == 0x26).count());
        // No value reached the screen, so the systolic field is still empty.
        assertTrue(text(screen, R.id.measure_sys_value).isEmpty());
    }
}
