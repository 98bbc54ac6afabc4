/*
 * Checks the continuous screen's start and stop cycle by listening on the default event bus for
 * the gathering start command, the stop command and the end event. Each one is kept in a volatile
 * field that the test polls. Between start and stop the test posts one heart-rate packet itself
 * and checks that it reaches both the tile list and the live chart. The button label changes from
 * the start text to the stop text and back. The last check waits for the button to be enabled
 * again.
 */
package it.weltavel.app.view.activity;

import static it.weltavel.app.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;

import it.norsalio.adl.core.engine.eventbus.AdcCmdGatheringStart;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGatheringStop;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreContinuousMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcEvtGatheringEnd;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The continuous screen starts and stops a gathering process and shows what it gathers. */
@RunWith(AppTestRunner.class)
public class AdlTelemetryContinuousActivityTest {

    private AppFlow flow;
    /**
     * The fields are volatile because the subscribers may run on a thread other than the test
     * thread that polls them through flow.until.
     */
    private volatile AdcGatheringProcess started;
    private volatile AdcGatheringProcess stopped;
    private volatile AdcGatheringProcess ended;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (flow != null) flow.close();
    }

    @Subscribe
    public void onStart(AdcCmdGatheringStart cmd) { started = cmd.getObj(); }

    @Subscribe
    public void onStop(AdcCmdGatheringStop cmd) { stopped = cmd.getObj(); }

    @Subscribe
    public void onEnd(AdcEvtGatheringEnd evt) { ended = evt.arg; }

    @Test
    public void heartRateMonitoringStartsShowsAndStops() throws Exception {
        flow = new AppFlow().phone(true).startService().login("patient01", "patient01pw");
        // Registration comes before the screen opens, so the start command that the first tap
        // posts is caught.
        EventBus.getDefault().register(this);

        AdlTelemetryContinuousActivity screen = AppFlow.measuring(AdlTelemetryContinuousActivity.class, 3);
        Button startStop = screen.findViewById(R.id.telemetry_continuous_start_stop);

        tap(startStop);
        flow.until(() -> started != null);
        assertTrue(started.isContinuous());
        // Template 3 is the one the screen was opened with, and the process carries it as its
        // first template.
        assertEquals(3, started.getTemplates()[0].id);
        assertEquals(screen.getString(R.string.telemetry_continuous_stop), startStop.getText().toString());

        // a packet of the running process reaches the tile and the live chart
        new AdcCmdStoreContinuousMeasures(new AdcMeasure[]{new AdcMeasure(AdcAppState.getCurrentTarget().getRemoteId(),
                MmcTimeUtils.nowAsDateTime(), AdcMeasureModel.Measure.HeartRateBpm, "72")}, 0).post();
        // Idling the main looper delivers the posted packet to the screen before the tile and
        // chart are read. Tile 0 must show 72, and the chart must hold exactly one entry.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = screen.findViewById(R.id.telemetry_continuous_rv);
        RecyclerView.ViewHolder tile = tiles.findViewHolderForAdapterPosition(0);
        assertNotNull(tile);
        assertEquals("72", ((TextView) tile.itemView.findViewById(R.id.telemetry_continuous_measure_value)).getText().toString());
        assertEquals(1, ((LineChart) screen.findViewById(R.id.telemetry_continuous_chart)).getLineData().getEntryCount());

        tap(startStop);
        flow.until(() -> ended != null);
        // assertSame requires the stop command to carry the same template object that started the
        // process, not an equal copy.
        assertSame(started.getTemplates()[0], stopped.getTemplates()[0]);
        assertTrue(ended.isOver());
        // The test waits for the button to be enabled before reading its label, so the check
        // follows the end of the process.
        flow.until(() -> startStop.isEnabled());
        assertEquals(screen.getString(R.string.telemetry_continuous_start), startStop.getText().toString());
    }
}
