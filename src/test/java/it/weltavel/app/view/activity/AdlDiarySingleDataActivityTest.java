package it.weltavel.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlDiarySingleBloodGlucoseAdapter;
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

/** J13: the diary of one measure type asks the server for a date range and lists the measures per value and per day. */
@RunWith(AppTestRunner.class)
public class AdlDiarySingleDataActivityTest {

    private AppFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new AppFlow().startService().login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        flow.close();
    }

    private static AdlDiarySingleDataActivity openGlucoseDiary() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdlDiarySingleDataActivity.class)
                .putExtra("it.weltavel.app.tag.templateIds", new int[]{8});
        return Robolectric.buildActivity(AdlDiarySingleDataActivity.class, intent).setup().get();
    }

    private static AdcMeasure[] shown(AdlDiarySingleDataActivity activity) {
        return new ViewModelProvider(activity).get(AdlMeasuresViewModel.class).getMeasures().getValue();
    }

    private <F extends Fragment> View page(AdlDiarySingleDataActivity activity, int position, Class<F> type) throws Exception {
        ((ViewPager2) activity.findViewById(R.id.diary_view_pager)).setCurrentItem(position, false);
        flow.until(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError();
    }

    @Test
    public void theLastWeeksMeasuresAppearPerValueAndPerDay() throws Exception {
        flow.serverHolds(AdlDiarySingleChartActivityTest.glucose(DateTime.now().minusDays(3)));
        AdlDiarySingleDataActivity activity = openGlucoseDiary();
        flow.until(() -> shown(activity) != null);
        assertEquals(5, shown(activity).length);

        RecyclerView perValue = page(activity, 0, AdlDiarySingleDataPerValueFragment.class).findViewById(R.id.diary_measures_rv);
        assertTrue(perValue.getAdapter() instanceof AdlDiarySingleBloodGlucoseAdapter);
        assertEquals(5, perValue.getAdapter().getItemCount());
        // newest first
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) perValue.getAdapter();
        RecyclerView.ViewHolder newest = adapter.createViewHolder(perValue, 0);
        adapter.bindViewHolder(newest, 0);
        assertEquals("130", ((TextView) newest.itemView.findViewById(R.id.diary_item_measure_1)).getText().toString());

        RecyclerView perDay = page(activity, 1, AdlDiarySingleDataPerDayFragment.class).findViewById(R.id.diary_measures_rv);
        assertEquals(2, perDay.getAdapter().getItemCount());

        // the charts get the measures shown, oldest first
        activity.findViewById(R.id.chart_container).performClick();
        Intent charts = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdlDiarySingleChartActivity.class.getName(), charts.getComponent().getClassName());
        AdcMeasure[] passed = MmcObjectMapper.getMapper().readValue(
                charts.getStringExtra(AdlDiarySingleDataActivity.SELECTED_MEASURES_TAG), AdcMeasure[].class);
        assertEquals(5, passed.length);
        assertEquals("100", passed[0].value);
        // the range that the chart screen's PDF export asks for
        assertEquals(passed[0].when.toString("yyyyMMdd"), charts.getStringExtra(AdlDiarySingleDataActivity.START_DATE_TAG));
        assertEquals(passed[4].when.toString("yyyyMMdd"), charts.getStringExtra(AdlDiarySingleDataActivity.END_DATE_TAG));

        // "+" hands over to the glucose screen, by hand (once the click debouncer is released)
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.diary_add_measure_button).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdlTelemetrySingleBloodGlucoseActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(AdcGatheringProcess.Kind.SingleUi.id, add.getIntExtra("it.weltavel.app.tag.kind", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRangeWithoutMeasuresShowsTheEmptyLabelAndAnotherRangeTheMeasures() throws Exception {
        flow.serverHolds(AdlDiarySingleChartActivityTest.glucose(DateTime.now().minusDays(20)));
        AdlDiarySingleDataActivity activity = openGlucoseDiary();
        flow.until(() -> shown(activity) != null);
        View perValue = page(activity, 0, AdlDiarySingleDataPerValueFragment.class);
        assertEquals(View.VISIBLE, perValue.findViewById(R.id.empty_list).getVisibility());
        assertEquals(View.GONE, perValue.findViewById(R.id.diary_measures_rv).getVisibility());

        // the calendar's "last 30 days"
        activity.findViewById(R.id.calendar_container).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup presets = dialog.findViewById(R.id.dialog_default_intervals_choices);
        assertNotNull(presets);
        presets.getChildAt(3).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.until(() -> shown(activity).length == 5);

        assertEquals(activity.getString(R.string.date_last_30_days),
                ((TextView) activity.findViewById(R.id.diary_selected_dates_start)).getText().toString());
        assertEquals(View.GONE, perValue.findViewById(R.id.empty_list).getVisibility());
        assertEquals(5, ((RecyclerView) perValue.findViewById(R.id.diary_measures_rv)).getAdapter().getItemCount());
    }
}
