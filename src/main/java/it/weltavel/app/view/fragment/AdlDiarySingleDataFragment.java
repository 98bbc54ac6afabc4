/*
 * Base class for diary fragments that show one template's measures. onViewCreated takes
 * AdlMeasuresViewModel scoped to the activity, so every fragment of that activity shares the same
 * instance, and observes its measures for as long as the view lives. Each emitted array goes to
 * setValues, which keeps the raw array and hands it to the subclass's updateValues.
 */
package it.weltavel.app.view.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import it.weltavel.app.view.model.AdlMeasuresViewModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;
import it.norsalio.mmc.core.view.fragment.MmcFragmentBase;

abstract class AdlDiarySingleDataFragment<T> extends MmcFragmentBase {

    AdcMeteringTemplateView.Template meteringTemplate;
    AdlMeasuresViewModel viewModel;
    /**
     * Last array received from the view model, stored as is in setValues before updateValues runs;
     * it may be null.
     */
    AdcMeasure[] unfilteredMeasures;
    MmcBaseRecyclerViewAdapter<T, ?> adapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel = new ViewModelProvider(requireActivity()).get(AdlMeasuresViewModel.class);
        viewModel.getMeasures().observe(getViewLifecycleOwner(), this::setValues);
    }

    public void setValues(AdcMeasure[] values) {
        unfilteredMeasures = values;
        updateValues(unfilteredMeasures);
    }

    abstract void updateValues(AdcMeasure[] measures);
}
