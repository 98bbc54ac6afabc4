/*
 * Lists either the single or the continuous metering templates in a selectable list and, when the
 * floating button is pressed, starts the next screen for the selection. onViewCreated reads the
 * template kind and the next-activity id from the arguments, takes the matching templates from the
 * app state and hands them to the adapter together with the button. openNext turns the adapter's
 * selection into an array of template ids and an Intent whose target depends on the next activity,
 * the kind and, for single measures, the first selected template; the ids and the gathering
 * process kind travel as extras.
 */
package it.weltavel.app.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringTemplate;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;
import it.norsalio.mmc.core.view.fragment.MmcFragmentBase;
import it.weltavel.app.R;
import it.weltavel.app.view.activity.AdlDiarySingleDataActivity;
import it.weltavel.app.view.activity.AdlMeteringTemplatesActivity;
import it.weltavel.app.view.activity.AdlTelemetryContinuousActivity;
import it.weltavel.app.view.activity.AdlTelemetrySingleActivity;
import it.weltavel.app.view.activity.AdlTelemetrySingleBloodGlucoseActivity;
import it.weltavel.app.view.activity.AdlTelemetrySingleBloodPressureActivity;
import it.weltavel.app.view.activity.AdlTelemetrySingleBodyWeightActivity;
import it.weltavel.app.view.activity.AdlTelemetrySingleBreathRateActivity;
import it.weltavel.app.view.activity.AdlTelemetrySingleCreatinineActivity;
import it.weltavel.app.view.activity.AdlTelemetrySingleHeartRateActivity;
import it.weltavel.app.view.activity.AdlTelemetrySingleInrActivity;
import it.weltavel.app.view.activity.AdlTelemetrySinglePulseOximetryActivity;
import it.weltavel.app.view.activity.AdlTelemetrySingleSpirometryActivity;
import it.weltavel.app.view.activity.AdlTelemetrySingleTemperatureActivity;
import it.weltavel.app.view.adapter.AdlMeteringTemplatesAdapter;

import java.util.List;

import timber.log.Timber;

/**
 * The single or the continuous templates (one tab of AdlMeteringTemplatesActivity); the button
 * opens, for the selection, the single-measure screen, the continuous screen or the diary.
 */
public class AdlMeteringTemplatesFragment extends MmcFragmentBase {

    /**
     * Argument key for the template kind id; the next-activity id is stored under the activity's
     * own key.
     */
    private static final String TAG_KIND = "it.weltavel.app.tag.templateKind";

    /**
     * kind, nextActivity and adapter are set in onViewCreated and read by openNext when the button
     * is pressed.
     */
    private AdcMeteringTemplate.Kind kind;
    private AdlMeteringTemplatesActivity.Activity nextActivity;
    private AdlMeteringTemplatesAdapter adapter;

    /**
     * Both values are stored as ints and turned back into enums by fromId in onViewCreated.
     */
    public static AdlMeteringTemplatesFragment newInstance(int kindId, int nextActivityTag) {
        AdlMeteringTemplatesFragment fragment = new AdlMeteringTemplatesFragment();
        Bundle args = new Bundle();
        args.putInt(TAG_KIND, kindId);
        args.putInt(AdlMeteringTemplatesActivity.ACTIVITY_TAG, nextActivityTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.metering_templates_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        // An id that fromId does not recognise gives null, which stops the fragment with an
        // exception.
        kind = AdcMeteringTemplate.Kind.fromId(args.getInt(TAG_KIND));
        if (kind == null) {
            throw new IllegalArgumentException("Unknown template kind " + args.getInt(TAG_KIND));
        }
        nextActivity = AdlMeteringTemplatesActivity.Activity.fromId(args.getInt(AdlMeteringTemplatesActivity.ACTIVITY_TAG));

        // Any kind other than Single shows the continuous templates.
        AdcMeteringTemplateView.Template[] templates = kind == AdcMeteringTemplate.Kind.Single
                ? AdcAppState.getMeteringView().getSingleTemplates()
                : AdcAppState.getMeteringView().getContinuousTemplates();

        FloatingActionButton fab = view.findViewById(R.id.metering_templates_fab);
        fab.setOnClickListener(v -> openNext());
        // The empty label is shown only when the chosen kind has no templates at all.
        view.findViewById(R.id.empty_list).setVisibility(templates.length == 0 ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = view.findViewById(R.id.metering_templates_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter keeps the selection that openNext reads back through getSelectedItems.
        adapter = new AdlMeteringTemplatesAdapter(templates, requireContext(), R.layout.rv_item_metering_template, fab);
        recyclerView.setAdapter(adapter);
    }

    /** Opens the screen that follows for the selected templates (Location, if chosen, last). */
    private void openNext() {
        List<AdcMeteringTemplateView.Template> selected = adapter.getSelectedItems();
        // With nothing selected the button does nothing.
        if (selected.isEmpty()) {
            return;
        }
        if (nextActivity == AdlMeteringTemplatesActivity.Activity.History && kind == AdcMeteringTemplate.Kind.Continuous) {
            // The diary takes single templates only.
            showToast(R.string.toast_metering_templates_diary_single_only, Toast.LENGTH_LONG);
            return;
        }
        // The ids keep the adapter's selection order, so ids[0] belongs to the template that picks
        // the single-measure screen below.
        int[] ids = new int[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i).id;
        }
        Context context = requireContext();
        Intent intent;
        // The process kind follows the template kind: Single gives SingleUi, any other kind
        // ContinuousUi.
        AdcGatheringProcess.Kind processKind = kind == AdcMeteringTemplate.Kind.Single
                ? AdcGatheringProcess.Kind.SingleUi : AdcGatheringProcess.Kind.ContinuousUi;
        // History opens the diary (continuous was refused above), a continuous kind opens the
        // continuous screen, and otherwise the first selected template decides; selecting
        // Temperature and then HeartRate, for example, opens the temperature screen with both ids.
        if (nextActivity == AdlMeteringTemplatesActivity.Activity.History) {
            intent = new Intent(context, AdlDiarySingleDataActivity.class);
        } else if (kind == AdcMeteringTemplate.Kind.Continuous) {
            intent = new Intent(context, AdlTelemetryContinuousActivity.class);
        } else {
            intent = new Intent(context, singleActivityOf(selected.get(0)));
        }
        // All three targets receive the extras under the keys of AdlTelemetrySingleActivity.
        intent.putExtra(AdlTelemetrySingleActivity.TAG_TEMPLATE_IDS, ids);
        intent.putExtra(AdlTelemetrySingleActivity.TAG_KIND, processKind.id);
        Timber.d("Opening %s for %d templates", intent.getComponent(), ids.length);
        startActivity(intent);
    }

    /**
     * One single-measure screen per template; a template without a case throws when the button is
     * pressed.
     */
    private static Class<?> singleActivityOf(AdcMeteringTemplateView.Template template) {
        switch (template) {
            case BloodGlucose:
                return AdlTelemetrySingleBloodGlucoseActivity.class;
            case BloodPressure:
                return AdlTelemetrySingleBloodPressureActivity.class;
            case Temperature:
                return AdlTelemetrySingleTemperatureActivity.class;
            case HeartRate:
                return AdlTelemetrySingleHeartRateActivity.class;
            case PulseOximetry:
                return AdlTelemetrySinglePulseOximetryActivity.class;
            case BreathRate:
                return AdlTelemetrySingleBreathRateActivity.class;
            case Spirometry:
                return AdlTelemetrySingleSpirometryActivity.class;
            case Weight:
                return AdlTelemetrySingleBodyWeightActivity.class;
            case Inr:
                return AdlTelemetrySingleInrActivity.class;
            case Creatinine:
                return AdlTelemetrySingleCreatinineActivity.class;
            default:
                throw new IllegalStateException("Unhandled single template: " + template);
        }
    }
}
