/*
 * Shows the readings of one non-continuous metering template as a list. onViewCreated reads the
 * template id from the arguments, resolves the template from the app state, picks its typed
 * adapter and fills it from the view model's current measures. updateValues converts raw measures
 * into template values and switches between the list and the empty label. updateValues uses the
 * views and the adapter assigned in onViewCreated, so those steps have to come first.
 */
package it.weltavel.app.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlDiarySingleAdapter;
import it.weltavel.app.view.adapter.AdlDiarySingleBloodGlucoseAdapter;
import it.weltavel.app.view.adapter.AdlDiarySingleBloodPressureAdapter;
import it.weltavel.app.view.adapter.AdlDiarySingleBodyWeightAdapter;
import it.weltavel.app.view.adapter.AdlDiarySingleBreathRateAdapter;
import it.weltavel.app.view.adapter.AdlDiarySingleCreatinineAdapter;
import it.weltavel.app.view.adapter.AdlDiarySingleHeartRateAdapter;
import it.weltavel.app.view.adapter.AdlDiarySingleInrAdapter;
import it.weltavel.app.view.adapter.AdlDiarySinglePulseOximetryAdapter;
import it.weltavel.app.view.adapter.AdlDiarySingleSpirometryAdapter;
import it.weltavel.app.view.adapter.AdlDiarySingleTemperatureAdapter;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureTemplate;

import timber.log.Timber;

/**
 * List of the single values of a non-continuous template, newest first, one row per reading with
 * the typed adapter of the template.
 */
public class AdlDiarySingleDataPerValueFragment extends AdlDiarySingleDataFragment<AdcMeasureTemplate> {

    /**
     * Shown instead of the list when no values are available; both views are set in onViewCreated.
     */
    private TextView emptyList;
    private RecyclerView recyclerView;

    /**
     * The id is put under the same key that onViewCreated reads back, where an id of 0 is refused.
     */
    public static AdlDiarySingleDataPerValueFragment getInstance(int templateId) {
        final AdlDiarySingleDataPerValueFragment fragment = new AdlDiarySingleDataPerValueFragment();

        final Bundle args = new Bundle();
        args.putInt("it.weltavel.app.tag.templateId", templateId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        if (args == null)
            throw new IllegalArgumentException("Args cannot be null");

        // Bundle.getInt yields 0 for a missing key, so the check below also catches arguments
        // without an id.
        final int templateId = args.getInt("it.weltavel.app.tag.templateId");
        if (templateId == 0)
            throw new IllegalArgumentException("Template id cannot be 0");

        // meteringTemplate is shared with the base class; continuous templates belong to another
        // screen and are rejected here.
        meteringTemplate = AdcAppState.getMeteringView().getTemplate(templateId);
        if (meteringTemplate.view.isContinuous())
            throw new IllegalArgumentException("Metering template cannot be continuous");

        emptyList = view.findViewById(R.id.empty_list);
        recyclerView = view.findViewById(R.id.diary_measures_rv);

        adapter = createAdapter(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The list is filled once with the view model's current value, which may still be null if
        // no measures have arrived.
        updateValues(viewModel.getMeasures().getValue());
    }

    /**
     * The typed adapter of the template, starting with no items.
     */
    private AdlDiarySingleAdapter<?> createAdapter(Context context) {
        // Each typed adapter starts with null items and gets its rows only from updateValues; a
        // template without a case here reaches default and fails while the view is being created.
        switch (meteringTemplate) {
            case BloodGlucose:
                return new AdlDiarySingleBloodGlucoseAdapter(null, context);
            case BloodPressure:
                return new AdlDiarySingleBloodPressureAdapter(null, context);
            case Weight:
                return new AdlDiarySingleBodyWeightAdapter(null, context);
            case BreathRate:
                return new AdlDiarySingleBreathRateAdapter(null, context);
            case Creatinine:
                return new AdlDiarySingleCreatinineAdapter(null, context);
            case HeartRate:
                return new AdlDiarySingleHeartRateAdapter(null, context);
            case Inr:
                return new AdlDiarySingleInrAdapter(null, context);
            case PulseOximetry:
                return new AdlDiarySinglePulseOximetryAdapter(null, context);
            case Spirometry:
                return new AdlDiarySingleSpirometryAdapter(null, context);
            case Temperature:
                return new AdlDiarySingleTemperatureAdapter(null, context);
            default:
                throw new IllegalStateException("Unhandled single template: " + meteringTemplate);
        }
    }

    /**
     * The base class inflates this layout, which must hold the empty_list and diary_measures_rv
     * views looked up in onViewCreated.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.diary_single_measures_per_value_fragment;
    }

    @Override
    void updateValues(AdcMeasure[] measures) {
        Timber.d("updateValues called");
        // Null (nothing received) and empty (no complete reading) both show the empty label.
        final AdcMeasureTemplate[] values = AdcMeasureTemplate.fromMeasures(meteringTemplate, measures);
        if (values == null || values.length == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyList.setVisibility(View.VISIBLE);

            // Clearing the adapter drops rows from an earlier update, so a later switch back to
            // the list does not show stale readings.
            adapter.clearItems();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyList.setVisibility(View.GONE);

            adapter.setItems(values);
        }
    }
}
