/*
 * Tests the diary list of one measure type against the stub server, with a logged-in `AppFlow`
 * created before each test and closed after it. A test opens the diary for template 8, waits until
 * the activity's measures view model holds the server's reply, then pages the ViewPager2 and binds
 * list rows directly to read what the adapters show. From the diary, the tests follow the hand-off
 * to the chart screen and the add button. They also check that a changed date range reloads the
 * list. The last test goes from a typed-in blood pressure through the template chooser into the
 * diary.
 */
package it.weltavel.app.view.activity;

import static it.weltavel.app.AppFlow.tap;
import static it.weltavel.app.AppFlow.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlDiarySingleBloodGlucoseAdapter;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;
import it.weltavel.app.view.fragment.AdlDiarySingleDataPerDayFragment;
import it.weltavel.app.view.fragment.AdlDiarySingleDataPerValueFragment;
import it.weltavel.app.view.model.AdlMeasuresViewModel;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The diary of one measure type asks the server for a date range and lists the measures per value and per day. */
@RunWith(AppTestRunner.class)
public class AdlDiarySingleDataActivityTest {

    /**
     * Each test gets its own flow, which is set up in `setUp` and closed in `tearDown`.
     */
    private AppFlow flow;

    @Before
    public void setUp() throws Exception {
        // Starting the service and logging in as the stub patient comes before any diary opens,
        // because the diary asks the server for its measures.
        flow = new AppFlow().startService().login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        // Closing the flow ends the service and server session, so the next test starts clean.
        flow.close();
    }

    /**
     * Only the template id is passed and no dates, so the diary uses its default range; the tests
     * rely on that range including three days ago and excluding twenty days ago.
     */
    private static AdlDiarySingleDataActivity openGlucoseDiary() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdlDiarySingleDataActivity.class)
                .putExtra("it.weltavel.app.tag.templateIds", new int[]{8});
        return Robolectric.buildActivity(AdlDiarySingleDataActivity.class, intent).setup().get();
    }

    private static AdcMeasure[] shown(AdlDiarySingleDataActivity activity) {
        // A ViewModelProvider over the activity returns the same activity-scoped model that the
        // diary fills; the value stays null until the server's reply is stored.
        return new ViewModelProvider(activity).get(AdlMeasuresViewModel.class).getMeasures().getValue();
    }

    /** The chooser's tab at the position, once it shows. */
    private static View tab(AdlMeteringTemplatesActivity chooser, int position) {
        // The pager is moved without animation so the page is created at once.
        ViewPager2 pager = chooser.findViewById(R.id.view_pager);
        pager.setCurrentItem(position, false);
        // Running the main looper lets the fragment transaction for the page finish before its
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentStateAdapter tags each page's fragment as "f" followed by its item id, so the
        // item id at this position finds that page's fragment.
        return chooser.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(position)).requireView();
    }

    /** The texts of a row of the list, bound as shown. */
    private static String row(RecyclerView list, int position, int... ids) {
        // The cast allows binding a holder created here, whatever the adapter's concrete holder
        // type is.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A fresh holder of view type 0 is bound outside any layout, so the texts are read
        // straight from the adapter's binding for that position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        StringBuilder texts = new StringBuilder();
        // Each text is followed by one space, which gives results such as "130 " for one id and
        // "128 79 66 " for three.
        for (int id : ids) texts.append(((TextView) holder.itemView.findViewById(id)).getText()).append(' ');
        return texts.toString();
    }

    /**
     * Fragments appear only after the pager attaches them, so the method waits for one of the
     * requested type before returning its view.
     */
    private <F extends Fragment> View page(AdlDiarySingleDataActivity activity, int position, Class<F> type) throws Exception {
        ((ViewPager2) activity.findViewById(R.id.diary_view_pager)).setCurrentItem(position, false);
        flow.until(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        // This point is reached only if the fragment goes away between the wait and the loop.
        throw new AssertionError();
    }

    @Test
    public void theLastWeeksMeasuresAppearPerValueAndPerDay() throws Exception {
        // The server holds the five chart fixture measures, all inside the default range.
        flow.serverHolds(AdlDiarySingleChartActivityTest.glucose(DateTime.now().minusDays(3)));
        AdlDiarySingleDataActivity activity = openGlucoseDiary();
        // The measures arrive asynchronously, so the test waits for the view model to be filled.
        flow.until(() -> shown(activity) != null);
        assertEquals(5, shown(activity).length);

        // Page 0 is the per-value list, with one row for each measure.
        RecyclerView perValue = page(activity, 0, AdlDiarySingleDataPerValueFragment.class).findViewById(R.id.diary_measures_rv);
        assertTrue(perValue.getAdapter() instanceof AdlDiarySingleBloodGlucoseAdapter);
        assertEquals(5, perValue.getAdapter().getItemCount());
        // newest first
        assertEquals("130 ", row(perValue, 0, R.id.diary_item_measure_1));

        // Page 1 groups the measures per day, and the fixture's two days give two rows.
        RecyclerView perDay = page(activity, 1, AdlDiarySingleDataPerDayFragment.class).findViewById(R.id.diary_measures_rv);
        assertEquals(2, perDay.getAdapter().getItemCount());

        // the charts get the measures shown, oldest first
        activity.findViewById(R.id.chart_container).performClick();
        // Clicking the chart container starts the chart screen; the intent is taken from
        // Robolectric's record of started activities.
        Intent charts = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdlDiarySingleChartActivity.class.getName(), charts.getComponent().getClassName());
        AdcMeasure[] passed = MmcObjectMapper.getMapper().readValue(
                charts.getStringExtra(AdlDiarySingleDataActivity.SELECTED_MEASURES_TAG), AdcMeasure[].class);
        assertEquals(5, passed.length);
        // "100" is the fixture's earliest measure, at 7:30 on the first day, which shows the list
        // was reversed to oldest first.
        assertEquals("100", passed[0].value);
        // the range that the chart screen's PDF export asks for
        assertEquals(passed[0].when.toString("yyyyMMdd"), charts.getStringExtra(AdlDiarySingleDataActivity.START_DATE_TAG));
        assertEquals(passed[4].when.toString("yyyyMMdd"), charts.getStringExtra(AdlDiarySingleDataActivity.END_DATE_TAG));

        // "+" hands over to the glucose screen, by hand (once the click debouncer is released)
        shadowOf(Looper.getMainLooper()).idle();
        // The add button is clicked only after the looper has run, because an earlier click is
        // still blocking further clicks.
        activity.findViewById(R.id.diary_add_measure_button).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdlTelemetrySingleBloodGlucoseActivity.class.getName(), add.getComponent().getClassName());
        // Zero is the default, so a missing kind extra fails against the single-UI id.
        assertEquals(AdcGatheringProcess.Kind.SingleUi.id, add.getIntExtra("it.weltavel.app.tag.kind", 0));
        // The diary finishes itself once it has handed over to the glucose screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRangeWithoutMeasuresShowsTheEmptyLabelAndAnotherRangeTheMeasures() throws Exception {
        // Measures twenty days old fall outside the default range, so the first load is empty.
        flow.serverHolds(AdlDiarySingleChartActivityTest.glucose(DateTime.now().minusDays(20)));
        AdlDiarySingleDataActivity activity = openGlucoseDiary();
        flow.until(() -> shown(activity) != null);
        // An empty result shows the empty label and hides the list.
        View perValue = page(activity, 0, AdlDiarySingleDataPerValueFragment.class);
        assertEquals(View.VISIBLE, perValue.findViewById(R.id.empty_list).getVisibility());
        assertEquals(View.GONE, perValue.findViewById(R.id.diary_measures_rv).getVisibility());

        // the calendar's "last 30 days"
        activity.findViewById(R.id.calendar_container).performClick();
        // The calendar click opens the date-range dialog, which carries the preset choices.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup presets = dialog.findViewById(R.id.dialog_default_intervals_choices);
        assertNotNull(presets);
        // Child 3 of the presets group is "last 30 days", and the positive button applies it.
        presets.getChildAt(3).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Twenty days back lies within thirty days, so the reload brings back all five measures.
        flow.until(() -> shown(activity).length == 5);

        assertEquals(activity.getString(R.string.date_last_30_days),
                ((TextView) activity.findViewById(R.id.diary_selected_dates_start)).getText().toString());
        // The view fetched before the reload is checked again: the same page now hides the label
        // and lists the measures.
        assertEquals(View.GONE, perValue.findViewById(R.id.empty_list).getVisibility());
        assertEquals(5, ((RecyclerView) perValue.findViewById(R.id.diary_measures_rv)).getAdapter().getItemCount());
    }

    /** A blood pressure typed by hand, its values picked a while apart, shows whole in the diary. */
    @Test
    public void aReadingTypedByHandShowsWholePerValueAndPerDay() throws Exception {
        // Each value is picked with a pause of 1100 ms after it, and the diary must still show the
        // three as one reading.
        AdlTelemetrySingleBloodPressureActivity screen = AppFlow.measuring(AdlTelemetrySingleBloodPressureActivity.class, 5);
        AdlTelemetrySingleActivityTest.pick(screen.findViewById(R.id.measure_sys_value), 128, 0, false);
        flow.settle(1100);
        AdlTelemetrySingleActivityTest.pick(screen.findViewById(R.id.measure_dia_value), 79, 0, false);
        flow.settle(1100);
        AdlTelemetrySingleActivityTest.pick(screen.findViewById(R.id.measure_hrt_value), 66, 0, false);
        tap(screen.findViewById(R.id.telemetry_single_save));
        // Saving closes the screen; the test then waits until the unsent queue is an empty array,
        // meaning the values reached the server.
        flow.until(screen::isFinishing);
        flow.until(() -> AdcAppState.getUnsentMeasures() != null && AdcAppState.getUnsentMeasures().length == 0);

        // The chooser is opened as the home menu's history entry would open it.
        AdlMeteringTemplatesActivity chooser = Robolectric.buildActivity(AdlMeteringTemplatesActivity.class,
                AppFlow.fromHome(AdlHomeMenuMain.MeasuresHistory, AdlMeteringTemplatesActivity.class)).setup().get();
        // the diary takes no continuous template
        View continuous = tab(chooser, 1);
        // Selecting a continuous template and pressing the button starts nothing and shows the
        // single-only toast instead.
        tapRow(continuous.findViewById(R.id.metering_templates_rv), 0, R.id.metering_template_rv_item);
        tap(continuous.findViewById(R.id.metering_templates_fab));
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals(chooser.getString(R.string.toast_metering_templates_diary_single_only), ShadowToast.getTextOfLatestToast());

        // The blood pressure row is located by its index among the single templates, so the test
        // does not depend on the list's order.
        View single = tab(chooser, 0);
        tapRow(single.findViewById(R.id.metering_templates_rv), Arrays.asList(AdcAppState.getMeteringView().getSingleTemplates())
                .indexOf(AdcMeteringTemplateView.Template.BloodPressure), R.id.metering_template_rv_item);
        tap(single.findViewById(R.id.metering_templates_fab));
        // The diary is built from the very intent the chooser started.
        AdlDiarySingleDataActivity activity = Robolectric.buildActivity(AdlDiarySingleDataActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().get();
        flow.until(() -> shown(activity) != null);
        // Systolic, diastolic and heart rate are stored as three measures.
        assertEquals(3, shown(activity).length);

        RecyclerView perValue = page(activity, 0, AdlDiarySingleDataPerValueFragment.class).findViewById(R.id.diary_measures_rv);
        // The three measures are merged into a single row of the per-value list.
        assertEquals(1, perValue.getAdapter().getItemCount());
        // The ids are given in the order the expected string lists systolic, diastolic and heart
        // rate.
        assertEquals("128 79 66 ", row(perValue, 0, R.id.diary_item_measure_1, R.id.diary_item_measure_4, R.id.diary_item_measure_3));
        RecyclerView perDay = page(activity, 1, AdlDiarySingleDataPerDayFragment.class).findViewById(R.id.diary_measures_rv);
        assertEquals(1, perDay.getAdapter().getItemCount());
        // The day row's filled slot depends on the time the test runs, so all slots are read and
        // only containment is checked.
        String day = row(perDay, 0, R.id.diary_item_breakfast, R.id.diary_item_lunch, R.id.diary_item_evening, R.id.diary_item_supper, R.id.diary_item_night);
        assertTrue(day, day.contains("128") && day.contains("79") && day.contains("66"));
    }
}
