package it.weltavel.app.view.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringTemplate;
import it.norsalio.adl.core.engine.model.metering.AdcThreshold;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.norsalio.mmc.core.view.custom.MmcCheckBox;
import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlTelemetrySingleActivityController;
import it.weltavel.app.view.custom.AdlMeasurePicker;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Base of the single-measure screens: the screen's own fields go in the content area; a value is
 * entered by hand through a picker limited to the measure's bounds, or read from a device through
 * a gathering process. Save stores the measures, with the screen's metas and the mood, and the
 * engine forwards them to the server.
 */
public abstract class AdlTelemetrySingleActivity extends AdlActivityToolbar<AdlTelemetrySingleActivityController> {

    /**
     * Shared with AdlTelemetryContinuousActivity, which reads the same extras.
     */
    public static final String TAG_TEMPLATE_IDS = "it.weltavel.app.tag.templateIds";
    public static final String TAG_KIND = "it.weltavel.app.tag.kind";

    /** The moods, in the order of the smiles. */
    private static final String[] MOODS = {"1", "2", "3", "4", "5"};

    @BindView(R.id.telemetry_single_ctrl_checkbox)
    MmcCheckBox ctrl;
    @BindView(R.id.telemetry_single_hints)
    TextView hints;
    /**
     * Order matters: the smile at index i selects MOODS[i], so these five ids and the five moods
     * must stay aligned.
     */
    @BindViews({R.id.telemetry_single_mood_1, R.id.telemetry_single_mood_2, R.id.telemetry_single_mood_3,
            R.id.telemetry_single_mood_4, R.id.telemetry_single_mood_5})
    List<ImageView> smiles;

    protected AdcMeteringTemplate[] templates;
    protected AdcGatheringProcess.Kind kind;
    /**
     * One measure per type: a new value of a type replaces the old one.
     */
    protected final Map<AdcMeasure.Type, AdcMeasure> measures = new EnumMap<>(AdcMeasure.Type.class);
    protected String mood;

    private AdcGatheringProcess process;

    protected abstract int getContentLayout();

    /**
     * Receives each packet of measures read from a device.
     */
    protected abstract void onNewMeasures(AdcMeasure[] measures);

    /**
     * Called for each measure at save, before the mood meta is added.
     */
    protected abstract void addCustomMetas(AdcMeasure measure);

    /**
     * Clears the screen's own fields; called by resetAll.
     */
    protected abstract void resetCustom();

    /**
     * Checked at save after the mandatory measures; false stops the save.
     */
    protected abstract boolean checkCustomPreconditions();

    /**
     * Called on every resume.
     */
    protected abstract void setMeasureUnitLabels();

    @Override
    protected void onCreate() {
        // The screen's fields must be in place before the views are bound.
        getLayoutInflater().inflate(getContentLayout(), (ViewGroup) findViewById(R.id.telemetry_single_content), true);
        super.onCreate();
        initTelemetry(getIntent());
        // Needs the bound smiles, so it follows super.onCreate().
        resetMood();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unit preferences may have changed while this screen was in the back stack.
        setMeasureUnitLabels();
    }

    /**
     * Reads the templates (ids) and the gathering kind from the intent; a missing kind is a
     * single measure from this screen.
     */
    protected void initTelemetry(Intent intent) {
        int[] ids = intent.getIntArrayExtra(TAG_TEMPLATE_IDS);
        // At least one template id is required; an empty array fails here rather than at save.
        if (ids == null || ids.length == 0) {
            throw new IllegalArgumentException("Template ids cannot be null or empty");
        }
        templates = new AdcMeteringTemplate[ids.length];
        for (int i = 0; i < ids.length; i++) {
            templates[i] = AdcAppState.getMeteringModel().getTemplate(ids[i]);
        }
        kind = AdcGatheringProcess.Kind.fromId(intent.getIntExtra(TAG_KIND, AdcGatheringProcess.Kind.SingleUi.id));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A device reading still running stops when the screen goes away.
        if (isFinishing() && process != null) {
            process.setStatus(AdcGatheringProcess.Status.AbortedByUser);
            controller.stopGatheringProcess(process);
            process = null;
        }
    }

    /** Shows the measure in the default unit of its type, or clears the field for null. */
    protected void showValue(TextView view, AdcMeasure measure) {
        view.setText(measure == null ? null : AdcMeasureView.showValue(measure));
    }

    protected boolean isNotEmpty(TextView view) {
        return !TextUtils.isEmpty(view.getText());
    }

    /**
     * Keeps a measure entered on this screen (value in the model's unit) and shows it; the values
     * of one reading carry one time, the time of its first value.
     */
    protected void setMeasure(AdcMeasureModel.Measure model, String value, TextView view) {
        // The first value takes the current time corrected by the app's time drift, in
        // milliseconds; later values copy its time. E.g. a drift of 1500 puts the first value 1.5
        // s after now, and a value entered a minute later keeps that same time.
        AdcMeasure measure = new AdcMeasure(
                AdcAppState.getCurrentTarget().getRemoteId(),
                measures.isEmpty() ? MmcTimeUtils.nowAsDateTime().plusMillis((int) AdcAppState.getTimeDrift())
                        : measures.values().iterator().next().when,
                model,
                value);
        // Replaces any earlier measure of the same type.
        measures.put(measure.type, measure);
        showValue(view, measure);
    }

    /**
     * The manual entry: a picker in the default unit of the type, within the measure's bounds,
     * starting from the value shown. For glycemia the picker also asks for the control flag.
     */
    protected void showDialogNewMeasureSingle(AdcMeasure.Type type, TextView view) {
        AdcMeasureModel.Measure model = AdcAppState.getMeasureModel().getMeasureFromDefaultModel(type);
        // The picker starts from the value shown, or from nothing when the field is empty.
        AdlMeasurePicker picker = new AdlMeasurePicker(this, model, isNotEmpty(view) ? view.getText().toString() : null);
        showDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_telemetry_new_measure_manual_title)
                .setView(picker)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The value is written with the model's precision.
                    setMeasure(model, picker.getValue().getString(model.precision), view);
                    if (type == AdcMeasure.Type.Glycemia) {
                        // Glycemia only: the control flag is taken from the picker.
                        ctrl.setChecked(picker.isCtrlChecked(), false);
                    }
                }));
    }

    /** Starts reading the templates from a device; false when a reading is already running. */
    protected boolean startGatheringProcess(AdcGatheringProcess.Kind kind, Object extra, AdcMeteringTemplate[] templates) {
        // One reading at a time: a second call changes nothing and returns false.
        if (process != null) {
            Timber.w("A gathering process is already running");
            return false;
        }
        process = new AdcGatheringProcess(kind, extra, templates);
        controller.startGatheringProcess(process);
        return true;
    }

    protected void resetAll() {
        measures.clear();
        ctrl.setChecked(false, false);
        resetMood();
        resetCustom();
    }

    private void resetMood() {
        mood = null;
        for (ImageView s : smiles) {
            s.setColorFilter(ContextCompat.getColor(this, R.color.smile_unselected));
        }
    }

    @OnClick({R.id.telemetry_single_mood_1, R.id.telemetry_single_mood_2, R.id.telemetry_single_mood_3,
            R.id.telemetry_single_mood_4, R.id.telemetry_single_mood_5})
    public void onMoodClicked(View view) {
        for (int i = 0; i < smiles.size(); i++) {
            ImageView s = smiles.get(i);
            // Views are compared by identity; the tapped smile loses its grey filter, every other
            // one gets it, so only one mood is selected.
            if (s == view) {
                mood = MOODS[i];
                s.clearColorFilter();
            } else {
                s.setColorFilter(ContextCompat.getColor(this, R.color.smile_unselected));
            }
        }
    }

    @OnClick(R.id.telemetry_single_device)
    public void onDeviceClicked() {
        // Only when the reading has started: earlier values are cleared so the device's values are
        // not mixed with them.
        if (startGatheringProcess(kind, null, templates)) {
            lockScreen(true);
            showProgress(null, true, R.string.telemetry_current_process_is_running);
            resetAll();
        }
    }

    @OnClick(R.id.telemetry_single_reset)
    public void onResetClicked() {
        resetAll();
    }

    /**
     * Every mandatory measure of the templates must be there, then the screen's own conditions;
     * the measures get the screen's metas, the mood and their threshold, and are stored.
     */
    @OnClick(R.id.telemetry_single_save)
    public void onSaveClicked() {
        // Templates are checked in order; the first missing mandatory measure stops the save with
        // a toast naming it.
        for (AdcMeteringTemplate template : templates) {
            for (AdcMeasureModel.Measure mandatory : template.getMandatoryMeasures()) {
                if (!measures.containsKey(mandatory.type)) {
                    showToast(getString(R.string.toast_telemetry_mandatory_missing,
                            getString(AdcMeasureView.Type.fromKey(mandatory.type.key).label)), Toast.LENGTH_LONG);
                    return;
                }
            }
        }
        if (!checkCustomPreconditions()) {
            return;
        }
        // A copy of the kept measures: this list is what is stored.
        List<AdcMeasure> toStore = new ArrayList<>(measures.values());
        for (AdcMeasure measure : toStore) {
            addCustomMetas(measure);
            // The mood is optional and added only when a smile is chosen.
            if (mood != null) {
                measure.addMetas(new AdcMeasure.Meta(AdcMeasure.Meta.Key.Mood, mood));
            }
            // No matching threshold means no event for this measure.
            AdcThreshold threshold = thresholdOf(measure);
            if (threshold != null) {
                AdcMeasureUtils.computeAndStoreEvent(measure, threshold);
            }
        }
        // The lock and progress stay until OnMeasuresStored, which also closes the screen.
        lockScreen(true);
        showProgress(null, true, R.string.telemetry_single_storing);
        controller.storeMeasures(toStore.toArray(AdcMeasure.EMPTY_ARRAY));
    }

    private AdcThreshold thresholdOf(AdcMeasure measure) {
        AdcThreshold[] thresholds = AdcAppState.getThresholds();
        if (thresholds != null) {
            for (AdcThreshold threshold : thresholds) {
                // The unit must match as well: a threshold of the same type in another unit is not
                // used.
                if (threshold.type == measure.type && threshold.unit == measure.unit) {
                    return threshold;
                }
            }
        }
        return null;
    }

    @Override
    protected void handleOtherMessages(Message msg) {
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);
        if (message == null) {
            // An id the messenger does not know fails at once.
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        switch (message) {
            case OnNewMeasures:
                onNewMeasures((AdcMeasure[]) msg.obj);
                break;
            case OnGatheringProcessEnd:
                onGatheringProcessEnd((AdcGatheringProcess) msg.obj);
                break;
            case OnMeasuresStored:
                showProgress(null, false);
                lockScreen(false);
                showToast(getString(R.string.toast_telemetry_measures_stored), Toast.LENGTH_SHORT);
                finish();
                break;
            default:
                Timber.w("Unhandled message %s", message);
                break;
        }
    }

    private void onGatheringProcessEnd(AdcGatheringProcess ended) {
        // Cleared first, so the device button can start a new reading.
        process = null;
        showProgress(null, false);
        lockScreen(false);
        if (ended != null && ended.hasError()) {
            showError(null, ended.getError());
        }
    }

    @Override
    protected AdlTelemetrySingleActivityController createController() {
        return new AdlTelemetrySingleActivityController(messenger);
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.telemetry_single_main;
    }
}
