/*
 * Logs a patient in, switches the glycaemia and weight rows of the preferences screen to their
 * imperial choice, saves, and checks the result in two places. The shared measure model must then
 * give mmol/L for glycaemia, pounds for weight and still Celsius for temperature. The goals screen
 * must show the weight target converted to pounds. Each test starts the service and logs in
 * through the flow, and tearDown closes that flow.
 */
package it.weltavel.app.view.activity;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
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
import org.robolectric.fakes.RoboMenuItem;

@RunWith(AppTestRunner.class)
public class AdlPreferencesActivityTest {

    private AppFlow flow;

    @Before
    public void setUp() throws Exception {
        // The service is started before login, so the preferences screen opens with a logged-in
        // patient whose goals can load.
        flow = new AppFlow().startService().login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        flow.close();
    }

    @Test
    public void glycaemiaInMmolAndWeightInPoundsChangeTheUnitsTheScreensUse() throws Exception {
        // Robolectric's setup() runs the activity through create, start and resume, so the
        // RecyclerView is laid out and its view holders exist before they are looked up.
        ActivityController<AdlPreferencesActivity> screen = Robolectric.buildActivity(AdlPreferencesActivity.class).setup();
        AdlPreferencesActivity preferences = screen.get();
        RecyclerView rows = preferences.findViewById(R.id.preferences_rv);
        // rows: temperature, glycaemia, weight, ...
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.preferences_measure_unit_imperial_rb).performClick();
        // Position 1 is glycaemia and position 2 is weight, following the row order above.
        // Position 0, temperature, is left untouched, which is why the Celsius assertion below
        // still holds.
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.preferences_measure_unit_imperial_rb).performClick();
        // Saving goes through the options-menu handler with the toolbar's save item. The wait that
        // follows polls until the screen is finishing.
        preferences.onOptionsItemSelected(new RoboMenuItem(R.id.menu_top_save));
        flow.until(preferences::isFinishing);
        // The screen is taken through pause, stop and destroy before the global model is read, so
        // nothing of it stays alive into the goals part.
        screen.pause().stop().destroy();

        // the unit the glucose telemetry screen and the diaries read
        AdcMeasureModel model = AdcAppState.getMeasureModel();
        assertEquals(AdcMeasureModel.Measure.GlycemiaMmolL, model.getMeasureFromDefaultModel(AdcMeasure.Type.Glycemia));
        assertEquals(AdcMeasureModel.Measure.BodyWeightLbs, model.getMeasureFromDefaultModel(AdcMeasure.Type.BodyWeight));
        assertEquals(AdcMeasureModel.Measure.TemperatureC, model.getMeasureFromDefaultModel(AdcMeasure.Type.Temperature));

        // and the goals screen shows the 78 kg weight target in pounds
        flow.until(() -> AdcAppState.getGoals().length == 2);
        // The goals screen is built only after both goals have loaded, so its list is not read
        // while empty.
        ActivityController<AdlGoalsActivity> goals = Robolectric.buildActivity(AdlGoalsActivity.class).setup();
        RecyclerView list = goals.get().findViewById(R.id.list_view_rv);
        // Position 1 holds the weight goal. 78 kg is about 171.96 lb, which the screen shows as
        // 172.0 lb.
        String weight = AdlThresholdsActivityTest.text(list.findViewHolderForAdapterPosition(1).itemView, R.id.goal_amount_value);
        assertEquals("172.0 lb", weight);
        goals.pause().stop().destroy();
    }
}
