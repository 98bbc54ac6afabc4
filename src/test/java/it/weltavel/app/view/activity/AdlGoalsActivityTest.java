/*
 * Checks that the goals the server sends appear on the goals screen with their target and start
 * values. After login the test waits until AdcAppState holds two goals, then builds the activity.
 * It binds each adapter position into a fresh holder and reads its card twice: once as first
 * shown, and once after selecting the second tab.
 */
package it.weltavel.app.view.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import it.norsalio.adl.core.engine.state.AdcAppState;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AdlGoalsActivityTest {

    private AppFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new AppFlow().startService().login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        flow.close();
    }

    /**
     * Joins the card's measure, date and amount label and value texts into one string. Each view
     * is read by id through AdlThresholdsActivityTest.text, and the result has the form the
     * assertions spell out.
     */
    private static String card(View row) {
        return AdlThresholdsActivityTest.text(row, R.id.goal_measure_label) + ": "
                + AdlThresholdsActivityTest.text(row, R.id.goal_date_label) + " " + AdlThresholdsActivityTest.text(row, R.id.goal_date_value) + ", "
                + AdlThresholdsActivityTest.text(row, R.id.goal_amount_label) + " " + AdlThresholdsActivityTest.text(row, R.id.goal_amount_value);
    }

    @Test
    public void showsTheGoalsTheServerSendsWithTheirStartAndTarget() throws Exception {
        // The goals arrive through the service's sync after login. The screen is built only once
        // both are in state, so it lists them at creation.
        flow.until(() -> AdcAppState.getGoals().length == 2);
        ActivityController<AdlGoalsActivity> screen = Robolectric.buildActivity(AdlGoalsActivity.class).setup();
        AdlGoalsActivity activity = screen.get();

        RecyclerView list = activity.findViewById(R.id.list_view_rv);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> target = new ArrayList<>();
        List<String> start = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each holder is created and bound by hand rather than through layout, giving every
            // position a view whatever the screen size. View type 0 is passed for all of them.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            // The card is read before the tab change and again after it on the same holder, so the
            // second read shows what tab 1 puts in the same views.
            target.add(card(holder.itemView));
            ((TabLayout) holder.itemView.findViewById(R.id.goal_tab_layout)).getTabAt(1).select();
            start.add(card(holder.itemView));
        }
        // newest end first; each card shows its target, and its start on the second tab
        assertEquals("[Systolic blood pressure: Target date 31/12/2026, Target value 130 mmHg, "
                + "Body weight: Target date 30/06/2026, Target value 78.0 kg]", target.toString());
        assertEquals("[Systolic blood pressure: Start date 01/01/2026, Start value 150 mmHg, "
                + "Body weight: Start date 01/01/2026, Start value 85.0 kg]", start.toString());
        // Pausing, stopping and destroying the screen through its controller ends it before
        // tearDown closes the flow.
        screen.pause().stop().destroy();
    }
}
