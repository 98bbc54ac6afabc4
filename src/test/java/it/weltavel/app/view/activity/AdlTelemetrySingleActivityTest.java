/*
 * Exercises the single-measure screens in four areas. Blood pressure is reached from home through
 * the template chooser, entered by hand, stored and synced to the server. The temperature wheels
 * are checked at their upper bound, the breath-rate screen through its one-minute timer, and
 * glucose through its meal, activity and control flags. Stored measures are caught by a subscriber
 * on the default event bus, and pick drives the number-picker dialog that manual entry opens.
 * setUp resets the shared app state before each test. Only the first test starts the service and
 * logs in; the others open their screens directly.
 */
package it.weltavel.app.view.activity;

import static it.weltavel.app.AppFlow.tap;
import static it.weltavel.app.AppFlow.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.shawnlin.numberpicker.NumberPicker;

import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreSingleMeasures;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The single-measure screens, reached from home through the template chooser. */
@RunWith(AppTestRunner.class)
public class AdlTelemetrySingleActivityTest {

    private AppFlow flow;
    /**
     * It holds the array of the last store command and stays null until a screen saves. The
     * breath-rate test relies on that to show a save did not happen.
     */
    private volatile AdcMeasure[] stored;

    @Before
    public void setUp() {
        // The state read through AdcAppState's static getters is reset, so each test starts from
        // the application's initial state and not from the previous test's.
        AdcAppState.reset(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (flow != null) flow.close();
    }

    @Subscribe
    public void onStore(AdcCmdStoreSingleMeasures cmd) { stored = cmd.getObj(); }


    /** Opens the manual entry of a field, turns the wheels and confirms. */
    static NumberPicker[] pick(View field, int intPart, int decimalPart, boolean ctrl) {
        // The tap opens the entry dialog and getLatestDialog then returns it. No other dialog may
        // open between the two.
        tap(field);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker[] wheels = {dialog.findViewById(R.id.number_picker_int_part), dialog.findViewById(R.id.number_picker_decimal_part)};
        wheels[0].setValue(intPart);
        wheels[1].setValue(decimalPart);
        // With ctrl set, the dialog's control checkbox is clicked before confirming. The glucose
        // test checks that this reaches the screen's own checkbox.
        if (ctrl) dialog.findViewById(R.id.ctrl_checkbox).performClick();
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The wheels are returned so a caller can read their bounds after the dialog has closed.
        return wheels;
    }

    @Test
    public void bloodPressureFromHomeWithBluetoothOffIsEnteredByHandStoredAndSent() throws Exception {
        // With Bluetooth off, the device read ends in the gatherer's error, which offers manual
        // entry.
        flow = new AppFlow().phone(false).startService().login("patient01", "patient01pw");
        EventBus.getDefault().register(this);

        AdlHomeActivity home = Robolectric.buildActivity(AdlHomeActivity.class).setup().get();
        // The row index is the position of MeasuresNew in the home menu's order, so the test
        // follows any reordering of that menu.
        tapRow(home.findViewById(R.id.home_rv), Arrays.asList(AdlHomeMenuMain.toArray()).indexOf(AdlHomeMenuMain.MeasuresNew), 0);
        // The chooser is built from the intent that home started, the same way the system would
        // launch it.
        AdlMeteringTemplatesActivity chooser = Robolectric.buildActivity(AdlMeteringTemplatesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The main looper is idled so the template list is filled before one of its rows is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView templates = chooser.findViewById(R.id.metering_templates_rv);
        // As on home, the row is found by the template's position in the single templates, and the
        // FAB then confirms the choice.
        tapRow(templates, Arrays.asList(AdcAppState.getMeteringView().getSingleTemplates())
                .indexOf(AdcMeteringTemplateView.Template.BloodPressure), R.id.metering_template_rv_item);
        tap(chooser.findViewById(R.id.metering_templates_fab));

        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(AdlTelemetrySingleBloodPressureActivity.class.getName(), next.getComponent().getClassName());
        AdlTelemetrySingleBloodPressureActivity screen = Robolectric.buildActivity(AdlTelemetrySingleBloodPressureActivity.class, next).setup().get();
        // the reading from a device ends with the gatherer's error, which offers manual entry
        tap(screen.findViewById(R.id.telemetry_single_device));
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.adc_app_error_bluetooth_off_description_with_manual_option), message.getText().toString());
        // The positive button takes the manual-entry option the error dialog offers.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // 132 over 84, each on the integer wheel with the decimal wheel at 0.
        pick(screen.findViewById(R.id.measure_sys_value), 132, 0, false);
        pick(screen.findViewById(R.id.measure_dia_value), 84, 0, false);
        assertEquals("132", ((TextView) screen.findViewById(R.id.measure_sys_value)).getText().toString());
        tap(screen.findViewById(R.id.telemetry_single_save));

        // stored locally (the screen closes), then sent at the sync that storing starts
        flow.until(screen::isFinishing);
        // Two measures are stored from one save: systolic and diastolic.
        assertEquals(2, stored.length);
        // An empty unsent list, not a null one, means the sync ran and nothing is left to send.
        flow.until(() -> AdcAppState.getUnsentMeasures() != null && AdcAppState.getUnsentMeasures().length == 0);
        // what the server holds for the patient
        String values = flow.heldOnServer("SYS,DIA");
        // The raw server text is passed as the assertion message, so a failure shows what the
        // server held. Both values must appear as JSON value fields.
        assertTrue(values, values.contains("\"value\":\"132\"") && values.contains("\"value\":\"84\""));
    }

    @Test
    public void aTemperatureAboveTheBoundIsNotTaken() {
        AdlTelemetrySingleTemperatureActivity screen = AppFlow.measuring(AdlTelemetrySingleTemperatureActivity.class, 9);
        TextView field = screen.findViewById(R.id.measure_tmp_value);
        // Entering 43.0 first puts the field at the bound, so the next dialog opens there.
        pick(field, 43, 0, false);
        // at the top of the range (43 °C) the decimal wheel stops at .0: 43.5 cannot be entered
        NumberPicker[] wheels = pick(field, 43, 5, false);
        // With the decimal wheel's maximum at 0, the .5 cannot be held, so the field still reads
        // 43.0.
        assertEquals(43, wheels[0].getMaxValue());
        assertEquals(0, wheels[1].getMaxValue());
        assertEquals("43.0", field.getText().toString().replace(',', '.'));
    }

    @Test
    public void breathRateCountsTheTapsOfItsMinute() {
        EventBus.getDefault().register(this);
        AdlTelemetrySingleBreathRateActivity screen = AppFlow.measuring(AdlTelemetrySingleBreathRateActivity.class, 13);
        TextView value = screen.findViewById(R.id.measure_brt_value);
        TextView timer = screen.findViewById(R.id.measure_tmr_value);

        // A tap on the timer starts the minute. After that, taps on the value count up instead of
        // opening the entry dialog, which the null latest dialog confirms.
        tap(timer);
        for (int i = 0; i < 3; i++) tap(value);
        assertEquals("3", value.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        // no saving while the minute runs
        tap(screen.findViewById(R.id.telemetry_single_save));
        shadowOf(Looper.getMainLooper()).idle();
        // stored stays null, because the save tap made during the running minute posted nothing.
        assertNull(stored);

        // Advancing the main looper's clock by 61 s runs the minute past its end. The timer label
        // goes back to its start text and the count of 3 is kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(screen.getString(R.string.telemetry_single_timer_start_value), timer.getText().toString());
        assertEquals("3", value.getText().toString());
        tap(screen.findViewById(R.id.telemetry_single_save));
        shadowOf(Looper.getMainLooper()).idle();
        // The breath count is stored with the ventilation-rate type and its tap count as the
        // value.
        assertEquals(AdcMeasure.Type.VentilationRate, stored[0].type);
        assertEquals("3", stored[0].value);
        // once the minute is over a tap on the value opens the manual entry
        tap(value);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void glucoseCarriesMealActivityAndTheControlSolutionFlag() {
        EventBus.getDefault().register(this);
        // opened without templates, the screen measures glucose (template 8)
        AdlTelemetrySingleBloodGlucoseActivity screen = Robolectric.buildActivity(AdlTelemetrySingleBloodGlucoseActivity.class).setup().get();
        // Meal item 0 ends up as PreMeal true and PostMeal false in the stored metas, and activity
        // item 1 ends up as medium.
        tap(screen.findViewById(R.id.measure_meal_value));
        chooseItem(0);
        tap(screen.findViewById(R.id.measure_act_value));
        chooseItem(1);
        // The reading is 110 with the control box ticked in the dialog, and the screen's own
        // checkbox must follow it.
        pick(screen.findViewById(R.id.measure_gly_value), 110, 0, true);
        assertTrue(((android.widget.CheckBox) screen.findViewById(R.id.telemetry_single_ctrl_checkbox)).isChecked());
        // a control measure takes no (other) meal
        tap(screen.findViewById(R.id.measure_meal_value));
        // The refused meal choice brings up this toast, and the meal picked earlier stays as it
        // was, as the metas below show.
        assertEquals(screen.getString(R.string.toast_telemetry_meta_denied_for_ctrl_measure), ShadowToast.getTextOfLatestToast());

        tap(screen.findViewById(R.id.telemetry_single_save));
        shadowOf(Looper.getMainLooper()).idle();
        AdcMeasure glucose = stored[0];
        assertEquals(AdcMeasure.Type.Glycemia, glucose.type);
        assertEquals("110", glucose.value);
        // Metas are compared as strings: "true", "false" and "medium".
        assertEquals("true", glucose.getMeta(AdcMeasure.Meta.Key.QualityControl));
        assertEquals("true", glucose.getMeta(AdcMeasure.Meta.Key.PreMeal));
        assertEquals("false", glucose.getMeta(AdcMeasure.Meta.Key.PostMeal));
        assertEquals("medium", glucose.getMeta(AdcMeasure.Meta.Key.MotionActivity));
    }

    /** Chooses an item of the list dialog on screen. */
    private static void chooseItem(int position) {
        // The latest dialog is taken to be the list dialog that the tap just before opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click goes straight to the dialog's list, with the position also passed as the id.
        // Idling the looper lets the screen apply the choice before the next step.
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
