/*
 * Runs a single glycemia reading screen. A reading arrives either from a gathering process started
 * by an NFC tag or from manual entry. The user is asked whether it is a quality-control reading
 * whenever the measure does not say so. The screen also collects meal and motion-activity choices,
 * which are attached as metas when a measure is built. onNewIntent only stores the tag intent, and
 * the following onResume passes it to processIntent, which starts the gathering. The meal and
 * motionActivity fields are shared by the pickers, update, addCustomMetas,
 * checkCustomPreconditions and resetCustom.
 */
package it.weltavel.app.view.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringTemplate;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;
import it.norsalio.mmc.core.util.MmcStringUtils;

import timber.log.Timber;

public class AdlTelemetrySingleBloodGlucoseActivity extends AdlTelemetrySingleActivity {

    /**
     * The only non-null values meal takes; addCustomMetas turns them into a pair of boolean
     * PreMeal/PostMeal metas.
     */
    private static final String PRE_MEAL = "pre_meal";
    private static final String POST_MEAL = "post_meal";

    @BindView(R.id.measure_gly_value)
    TextView measureGlyValue;
    @BindView(R.id.measure_gly_unit)
    TextView measureGlyUnit;
    @BindView(R.id.measure_meal_value)
    ImageView mealValue;
    @BindView(R.id.measure_act_value)
    ImageView motionActivityValue;

    /**
     * Null until chosen in the meal picker or taken from an incoming measure's PreMeal meta;
     * resetCustom clears it.
     */
    private String meal;
    /**
     * One of "low", "medium", "hi" or null, set only by the activity picker and never from an
     * incoming measure.
     */
    private String motionActivity;

    /**
     * Built once by initNfc and reused by every enable and disable of foreground dispatch.
     */
    private NfcAdapter adapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilter;
    /**
     * A single inner array holding only NfcV, so only tags exposing that technology match.
     */
    private String[][] techLists;

    @Override
    protected void initTelemetry(Intent intent) {
        // A null intent and an intent without the template-id extra both take the fallback; an
        // intent that has the extra is left to the base class.
        if (intent == null || intent.getIntArrayExtra("it.weltavel.app.tag.templateIds") == null) {
            // Falls back to the glycemia template when no templates are passed in the intent
            templates = new AdcMeteringTemplate[]{AdcAppState.getMeteringModel().getTemplate(8)};
            // This kind is what processIntent later passes to startGatheringProcess.
            kind = AdcGatheringProcess.Kind.SingleUi;
        } else {
            super.initTelemetry(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the control checkbox on this screen, since each glycemia reading carries a
        // quality-control flag.
        ctrl.setVisibility(View.VISIBLE);
        // Must run here because onResume, which always follows onCreate, enables dispatch with the
        // pending intent and filters built by initNfc.
        this.initNfc();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.telemetry_single_glycemia;
    }

    @Override
    protected void onNewMeasures(AdcMeasure[] measures) {
        for (AdcMeasure measure : measures) {
            // Only glycemia measures are handled; any other type is logged and not stored.
            if (measure.type == AdcMeasure.Type.Glycemia) {
                String qualityControl = measure.getMeta(AdcMeasure.Meta.Key.QualityControl);
                // An absent, empty or "undefined" flag makes the user decide through the dialog.
                // Any other string goes through Boolean.parseBoolean, so only "true" in any case
                // counts as control; for example "yes" gives false.
                if (TextUtils.isEmpty(qualityControl) || qualityControl.equals("undefined")) {
                    showDialogQualityCheckControlRequest(measure);
                } else {
                    update(measure, Boolean.parseBoolean(qualityControl));
                }
            } else {
                Timber.w("Unhandled measure %s", measure);
            }
        }
    }

    /**
     * Applies one glycemia measure: it syncs the checkbox, stores and shows the value, then fills
     * or requests the meal choice.
     */
    private void update(AdcMeasure measure, boolean isCtrl) {
        ctrl.setChecked(isCtrl, false);
        if (isCtrl) {
            // Done before put and showValue, so both the stored and the displayed measure lack the
            // threshold.
            measure.removeThreshold();
        }
        // The map is keyed by type, so a newer glycemia measure replaces the earlier one.
        measures.put(measure.type, measure);
        this.showValue(measureGlyValue, measure);
        String temp = measure.getMeta(AdcMeasure.Meta.Key.PreMeal);
        // With no usable PreMeal meta, meal keeps its current value and the icon stays clickable
        // so the user can pick one. A value of "true" gives PRE_MEAL and the fish icon; any other
        // string gives POST_MEAL and the fish-bone icon, and the icon is locked.
        if (TextUtils.isEmpty(temp) || temp.equals("undefined")) {
            mealValue.setClickable(true);
            showToast(getString(R.string.toast_telemetry_meal_missing), Toast.LENGTH_SHORT);
        } else {
            mealValue.setClickable(false);
            meal = Boolean.parseBoolean(temp) ? PRE_MEAL : POST_MEAL;
            mealValue.setImageDrawable(ContextCompat.getDrawable(this, Boolean.parseBoolean(temp) ? R.drawable.ic_fish : R.drawable.ic_fish_bone));
        }
    }

    /**
     * The dialog cannot be dismissed, so the measure is applied only through a button: cancel
     * marks it non-control and OK marks it control.
     */
    private void showDialogQualityCheckControlRequest(AdcMeasure measure) {
        this.showDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_telemetry_new_measure_manual_title)
                .setMessage(R.string.dialog_telemetry_quality_check_control_message)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    update(measure, false);
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    update(measure, true);
                }));
    }

    @OnClick(R.id.measure_gly_value)
    public void addNewBloodGlucoseValue() {
        // Manual entry is left to the base class, which gets the measure type and the view that
        // should show the value.
        this.showDialogNewMeasureSingle(AdcMeasure.Type.Glycemia, measureGlyValue);
    }

    @OnClick(R.id.measure_meal_value)
    public void addNewMealValue() {
        // Meal cannot be chosen while the reading is marked as control; a toast tells the user
        // instead.
        if (ctrl.isChecked()) {
            showToast(getString(R.string.toast_telemetry_meta_denied_for_ctrl_measure), Toast.LENGTH_SHORT);
        } else {
            showDialog(new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_telemetry_meal_title)
                    .setItems(R.array.meal, (dialog, which) -> {
                        // which indexes the R.array.meal items: 0 selects pre-meal, 1 selects
                        // post-meal, and any other index clears both the icon and the choice.
                        switch (which) {
                            case 0:
                                mealValue.setImageDrawable(ContextCompat
                                        .getDrawable(this, R.drawable.ic_fish));
                                this.meal = PRE_MEAL;
                                break;
                            case 1:
                                mealValue.setImageDrawable(ContextCompat
                                        .getDrawable(this, R.drawable.ic_fish_bone));
                                this.meal = POST_MEAL;
                                break;
                            default:
                                mealValue.setImageDrawable(null);
                                this.meal = null;
                                break;
                        }
                    }));
        }
    }

    @OnClick(R.id.measure_act_value)
    public void addNewMotionActivityValue() {
        if (ctrl.isChecked()) {
            showToast(getString(R.string.toast_telemetry_meta_denied_for_ctrl_measure), Toast.LENGTH_SHORT);
        } else {
            showDialog(new AlertDialog.Builder(this).setTitle(R.string.dialog_telemetry_motion_activity_title)
                    .setItems(R.array.motion_activity_level, (dialog, which) -> {
                        // which indexes R.array.motion_activity_level: 0 gives "low", 1 "medium",
                        // 2 "hi", and any other index clears the choice.
                        switch (which) {
                            case 0:
                                motionActivityValue.setImageDrawable(ContextCompat
                                        .getDrawable(this, R.drawable.ic_activity_low));
                                this.motionActivity = "low";
                                break;
                            case 1:
                                motionActivityValue.setImageDrawable(ContextCompat
                                        .getDrawable(this, R.drawable.ic_activity_medium));
                                this.motionActivity = "medium";
                                break;
                            case 2:
                                motionActivityValue.setImageDrawable(ContextCompat
                                        .getDrawable(this, R.drawable.ic_activity_high));
                                this.motionActivity = "hi";
                                break;
                            default:
                                motionActivityValue.setImageDrawable(null);
                                this.motionActivity = null;
                                break;
                        }
                    }));
        }
    }

    /**
     * The parameter ctrl shadows the field of the same name, so the revert acts on the button that
     * fired the change.
     */
    @OnCheckedChanged(R.id.telemetry_single_ctrl_checkbox)
    public void onCtrlCheckboxClick(CompoundButton ctrl, boolean isChecked) {
        // The control flag cannot be changed by the user: revert it
        ctrl.setChecked(!isChecked);
        showToast(getString(R.string.toast_telemetry_ctrl_checkbox_unchangeable), Toast.LENGTH_LONG);
    }

    @Override
    protected void addCustomMetas(AdcMeasure measure) {
        // Always added, as "true" or "false", the same form onNewMeasures reads back with
        // Boolean.parseBoolean.
        measure.addMetas(new AdcMeasure.Meta(AdcMeasure.Meta.Key.QualityControl, String.valueOf(ctrl.isChecked())));
        // A missing activity never blocks the measure; it is only logged, and only for non-control
        // readings.
        if (!TextUtils.isEmpty(motionActivity)) {
            measure.addMetas(new AdcMeasure.Meta(AdcMeasure.Meta.Key.MotionActivity, motionActivity));
        } else {
            if (!ctrl.isChecked()) {
                Timber.w("Motion activity cannot null");
            }
        }
        if (!TextUtils.isEmpty(meal)) {
            // Stored as two complementary flags: PRE_MEAL gives PreMeal "true" and PostMeal
            // "false", and POST_MEAL gives the reverse.
            measure.addMetas(new AdcMeasure.Meta(AdcMeasure.Meta.Key.PreMeal, String.valueOf(meal.equals(PRE_MEAL))));
            measure.addMetas(new AdcMeasure.Meta(AdcMeasure.Meta.Key.PostMeal, String.valueOf(meal.equals(POST_MEAL))));
        } else {
            if (!ctrl.isChecked()) {
                Timber.w("Pre/post meal cannot null");
            }
        }
    }

    @Override
    protected void resetCustom() {
        // Clears every input and makes each one clickable again so a new reading can be entered;
        // update relocks the meal icon when a measure brings its own PreMeal meta.
        measureGlyValue.setText(null);
        measureGlyValue.setClickable(true);
        mealValue.setClickable(true);
        motionActivityValue.setClickable(true);
        mealValue.setImageDrawable(null);
        meal = null;
        motionActivityValue.setImageDrawable(null);
        motionActivity = null;
        // Gives every smile the unselected colour and clears the mood choice.
        for (ImageView s : smiles) {
            s.setColorFilter(ContextCompat.getColor(this, R.color.smile_unselected));
            mood = null;
        }
    }

    @Override
    protected boolean checkCustomPreconditions() {
        // Motion activity is checked before meal, and the first one missing shows its toast and
        // returns false, so at most one toast appears; the control flag is not considered here.
        if (TextUtils.isEmpty(motionActivity)) {
            this.showToast(getString(R.string.toast_telemetry_motion_activity_missing), Toast.LENGTH_LONG);
            return false;
        }
        if (TextUtils.isEmpty(meal)) {
            this.showToast(getString(R.string.toast_telemetry_meal_missing), Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    @Override
    protected void setMeasureUnitLabels() {
        // The label is found by mapping the default model's glycemia unit key to an
        // AdcMeasureView.Unit resource, then rendered with fromHtml so markup in that string is
        // honoured.
        String defaultUnitKey = AdcAppState.getMeasureModel()
                .getMeasureFromDefaultModel(AdcMeasure.Type.Glycemia).unit.key;

        measureGlyUnit.setText(MmcStringUtils
                .fromHtml(getString(AdcMeasureView.Unit
                        .fromKey(defaultUnitKey).label)));
    }

    private void initNfc() {
        Timber.d("initNfc called");
        // A missing adapter is only logged; the pending intent and filters are still built.
        adapter = MmcDeviceCapabilities.getNfcAdapter();
        if (adapter == null) {
            Timber.e("Adapter null");
        }
        // Single-top, with this same class as target, makes a discovered tag reach this running
        // instance through onNewIntent instead of starting a new one.
        Intent intent = new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        intentFilter = new IntentFilter[]{tech,};
        techLists = new String[][]{new String[]{NfcV.class.getName()}};
    }

    private void enableForegroundDispatch() {
        Timber.d("enableForegroundDispatch called");
        // Dispatch is enabled only when the device reports NFC; otherwise a warning is logged.
        if (MmcDeviceCapabilities.hasNfc()) {
            adapter.enableForegroundDispatch(this, pendingIntent, intentFilter, techLists);
        } else {
            Timber.w("Nfc not available");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.d("onPause called");
        disableForegroundDispatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume called");
        // The current intent is handled on each resume before dispatch is re-enabled; this covers
        // both the launching intent and the one stored by onNewIntent.
        processIntent(getIntent());
        enableForegroundDispatch();
    }

    private void disableForegroundDispatch() {
        Timber.d("disableForegroundDispatch called");
        if (MmcDeviceCapabilities.hasNfc()) {
            adapter.disableForegroundDispatch(this);
        } else {
            Timber.w("Nfc not available");
        }
    }

    private void processIntent(Intent intent) {
        Timber.d("process intent called");
        // A null intent or one with no action is ignored.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            Timber.d("Intent is null or action is empty");
        } else {
            switch (intent.getAction()) {
                case NfcAdapter.ACTION_TECH_DISCOVERED:
                    Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                    if (tag != null) {
                        // Only when the gathering actually starts is the screen locked, progress
                        // shown, the user told to keep the device in place and all inputs reset.
                        if (startGatheringProcess(kind, tag, templates)) {
                            lockScreen(true);
                            showProgress(null, true, R.string.telemetry_current_process_is_running);
                            showToast(getString(R.string.toast_telemetry_nfc_keep_device), Toast.LENGTH_SHORT);
                            resetAll();
                        }
                        // Clearing the intent, whether or not the gathering started, stops the
                        // next onResume from handling the same tag again.
                        setIntent(null);
                    } else {
                        Timber.w("The tag is null");
                    }
                    break;
                default:
                    Timber.w("Action %s not managed", intent.getAction());
                    break;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.d("onNewIntent %s", intent);
        // The intent is only stored here; Android calls onResume after onNewIntent, and that is
        // where processIntent handles it.
        setIntent(intent);
    }
}
