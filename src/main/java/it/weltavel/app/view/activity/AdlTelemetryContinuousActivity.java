/*
 * Runs continuous monitoring for the template ids in the intent. The start/stop button acts on
 * whether a process exists. Start clears the tiles and chart, creates a gathering process and
 * hands it to the controller. Stop marks the process as aborted by the user, asks the controller
 * to stop it, and disables the button until OnGatheringProcessEnd clears the process and restores
 * the button. Controller messages feed measures to the tiles and chart, show signal quality,
 * report Google API errors and launch the location-settings resolution.
 */
package it.weltavel.app.view.activity;

import android.content.IntentSender;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.common.api.ResolvableApiException;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringTemplate;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;
import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlTelemetryContinuousActivityController;
import it.weltavel.app.view.adapter.AdlTelemetryContinuousAdapter;
import it.weltavel.app.view.adapter.AdlTelemetryContinuousItem;
import it.weltavel.app.view.chart.AdlGraphViewChartLineLive;
import it.weltavel.app.view.custom.AdlGridLayoutManager;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Continuous monitoring (belts, heart-rate monitor, ECG, location): start and stop a gathering
 * process for the chosen templates; each packet of measures updates the tiles and the live chart
 * of the main template's default measure.
 */
public class AdlTelemetryContinuousActivity extends AdlActivityToolbar<AdlTelemetryContinuousActivityController> {

    /**
     * Resolved once in onCreate from the intent ids, in intent order; templates[0] drives the
     * chart.
     */
    private AdcMeteringTemplate[] templates;
    /**
     * Defaults to ContinuousUi when the intent carries no kind.
     */
    private AdcGatheringProcess.Kind kind;
    /**
     * Non-null from start until OnGatheringProcessEnd, including while a stop is pending; the
     * button listener and onPause both test it.
     */
    private AdcGatheringProcess process;

    private AdlTelemetryContinuousAdapter adapter;
    private AdlGraphViewChartLineLive graph;
    private Button startStop;
    private TextView signalQuality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra keys are AdlTelemetrySingleActivity's constants, so both screens read their
        // intents the same way.
        int[] ids = getIntent().getIntArrayExtra(AdlTelemetrySingleActivity.TAG_TEMPLATE_IDS);
        if (ids == null || ids.length == 0) {
            // A missing or empty id list crashes the screen, because the chart needs templates[0].
            throw new IllegalArgumentException("Template ids cannot be null or empty");
        }
        templates = new AdcMeteringTemplate[ids.length];
        for (int i = 0; i < ids.length; i++) {
            templates[i] = AdcAppState.getMeteringModel().getTemplate(ids[i]);
        }
        kind = AdcGatheringProcess.Kind.fromId(getIntent().getIntExtra(AdlTelemetrySingleActivity.TAG_KIND, AdcGatheringProcess.Kind.ContinuousUi.id));

        adapter = new AdlTelemetryContinuousAdapter(AdlTelemetryContinuousItem.fromTemplates(templates), this);
        RecyclerView tiles = findViewById(R.id.telemetry_continuous_rv);
        // The grid takes the tile width from a dimension resource.
        tiles.setLayoutManager(new AdlGridLayoutManager(this, getResources().getDimensionPixelSize(R.dimen.telemetry_continuous_tile_width)));
        tiles.setAdapter(adapter);

        // The chart follows the first template (Location, when chosen, comes last).
        AdcMeteringTemplateView.Template main = AdcAppState.getMeteringView().getTemplate(templates[0].id);
        graph = new AdlGraphViewChartLineLive(findViewById(R.id.telemetry_continuous_chart), this, main);
        // Only one dataset group is added, for the default measure type of the main template, and
        // it is then selected.
        graph.addDataSetsGroup(AdcMeasure.Type.fromKey(main.view.getDefaultMeasure().key));
        graph.selectDefaultGroup();

        signalQuality = findViewById(R.id.telemetry_continuous_signal_quality);
        startStop = findViewById(R.id.telemetry_continuous_start_stop);
        startStop.setOnClickListener(v -> {
            if (process == null) {
                start();
            } else {
                stop();
            }
        });
    }

    private void start() {
        // The old run's values are cleared so the new run's values are not mixed with them.
        adapter.clearItems();
        graph.clearData();
        process = new AdcGatheringProcess(kind, templates);
        controller.startGatheringProcess(process);
        startStop.setText(R.string.telemetry_continuous_stop);
        // The progress stays until the first non-empty packet of measures arrives, or until the
        // process ends.
        showProgress(null, true, R.string.telemetry_current_process_is_running);
    }

    /**
     * Called only while a process exists. The process stays set, so another tap cannot start a
     * second run before the end message arrives.
     */
    private void stop() {
        // The user ends it: what the devices still send is dropped.
        process.setStatus(AdcGatheringProcess.Status.AbortedByUser);
        controller.stopGatheringProcess(process);
        startStop.setEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Monitoring does not outlive the screen.
        if (isFinishing() && process != null) {
            process.setStatus(AdcGatheringProcess.Status.AbortedByUser);
            controller.stopGatheringProcess(process);
            process = null;
        }
    }

    @Override
    protected void handleOtherMessages(Message msg) {
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);
        if (message == null) {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        switch (message) {
            case OnNewMeasures:
                onNewMeasures((AdcMeasure[]) msg.obj);
                break;
            case OnGatheringProcessEnd:
                onGatheringProcessEnd((AdcGatheringProcess) msg.obj);
                break;
            case OnSignalQuality:
                signalQuality.setVisibility(View.VISIBLE);
                // msg.arg1 is formatted into the quality text; the label is hidden until the first
                // report.
                signalQuality.setText(getString(R.string.telemetry_continuous_signal_quality, msg.arg1));
                break;
            case OnGoogleApiAvailabilityError:
                // msg.arg1 carries the availability error code shown in the toast.
                showToast(getString(R.string.telemetry_continuous_google_api_error, msg.arg1), Toast.LENGTH_LONG);
                break;
            case OnGoogleApiLocationResolutionRequiredError:
                // msg.obj must be the ResolvableApiException; its resolution dialog reports back
                // with request code ENABLE_GPS_REQUEST.
                try {
                    ((ResolvableApiException) msg.obj).startResolutionForResult(this, ENABLE_GPS_REQUEST);
                } catch (IntentSender.SendIntentException e) {
                    Timber.e(e, "Location settings resolution failed");
                }
                break;
            default:
                Timber.w("Unhandled message %s", message);
                break;
        }
    }

    private void onNewMeasures(AdcMeasure[] measures) {
        // Null or empty packets are dropped, and the progress stays visible.
        if (measures == null || measures.length == 0) {
            return;
        }
        showProgress(null, false);
        // The same packet updates both the tiles and the chart.
        adapter.updateItems(Arrays.asList(measures));
        graph.addEntries(measures);
    }

    private void onGatheringProcessEnd(AdcGatheringProcess ended) {
        // Clearing the process makes the next tap start a new run.
        process = null;
        showProgress(null, false);
        startStop.setEnabled(true);
        startStop.setText(R.string.telemetry_continuous_start);
        // A null process, or one without an error, only resets the controls.
        if (ended != null && ended.hasError()) {
            showError(null, ended.getError());
        }
    }

    @Override
    protected AdlTelemetryContinuousActivityController createController() {
        return new AdlTelemetryContinuousActivityController(messenger);
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.telemetry_continuous_main;
    }
}
