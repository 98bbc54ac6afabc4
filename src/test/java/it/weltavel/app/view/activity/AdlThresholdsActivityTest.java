/*
 * Checks that the thresholds screen shows what the server sends to a logged-in patient. setUp
 * starts the app service and logs in. The test waits until six thresholds sit in the app state,
 * then builds the activity. It binds every adapter row off-screen through rows, which flattens
 * each row into one string so a whole row can be matched at once. It also checks that the empty
 * label is hidden and that the goals toolbar item starts the goals activity.
 */
package it.weltavel.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.norsalio.adl.core.engine.state.AdcAppState;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AdlThresholdsActivityTest {

    private AppFlow flow;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a running service and a logged-in patient, chained on the same
        // flow in this order.
        flow = new AppFlow().startService().login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed or not, so each setUp begins with a new flow.
        flow.close();
    }

    static String text(View row, int id) {
        // A row without this id makes findViewById return null, and getText then throws, so a
        // missing field fails the test instead of reading as empty.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Each row bound as the list binds it: notify lo/hi, alarm lo/hi, then the two bound labels. */
    static List<String> rows(RecyclerView list) {
        // The unchecked cast lets createViewHolder and bindViewHolder take a plain ViewHolder for
        // any item type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder for every position, bound directly, so each row is read whether or not
            // the RecyclerView has laid it out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            // For example, notify 100/140, alarm 90/180 and bound labels "Min 50 mmHg" and "Max
            // 250 mmHg" give "100 140 90 180 | Min 50 mmHg | Max 250 mmHg".
            rows.add(text(row, R.id.threshold_notify_lo) + " " + text(row, R.id.threshold_notify_hi) + " "
                    + text(row, R.id.threshold_alarm_lo) + " " + text(row, R.id.threshold_alarm_hi) + " | "
                    + text(row, R.id.threshold_lower_bound_label) + " | " + text(row, R.id.threshold_upper_bound_label));
        }
        return rows;
    }

    @Test
    public void showsTheThresholdsTheServerSendsWithTheirBounds() throws Exception {
        AppFlow.fromHome(AdlHomeMenuMain.Thresholds, AdlThresholdsActivity.class);
        // The screen is built only after all six thresholds are in the app state, so its adapter
        // sees them all from the start.
        flow.until(() -> AdcAppState.getThresholds().length == 6);
        // setup() takes the activity through create, start and resume, so the list and its adapter
        // exist before the rows are read.
        ActivityController<AdlThresholdsActivity> screen = Robolectric.buildActivity(AdlThresholdsActivity.class).setup();
        AdlThresholdsActivity activity = screen.get();

        List<String> rows = rows(activity.findViewById(R.id.list_view_rv));
        assertEquals(6, rows.size());
        // the levels, and the default range of the measure the sliders span
        assertTrue(rows.contains("100 140 90 180 | Min 50 mmHg | Max 250 mmHg"));
        // without upper levels the high values stay empty
        assertTrue(rows.contains("94 - 90 - | Min 70 % | Max 100 %"));
        // With rows present, the empty-state label must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.list_view_empty_label).getVisibility());

        // the toolbar opens the goals
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_top_goals));
        // Robolectric records the intent started by the menu item without running the activity it
        // names, so only the target class is checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdlGoalsActivity.class.getName(), next.getComponent().getClassName());
        // Ends the activity's lifecycle before tearDown closes the flow.
        screen.pause().stop().destroy();
    }
}
