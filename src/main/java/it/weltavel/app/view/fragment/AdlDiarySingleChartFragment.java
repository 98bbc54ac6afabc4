/*
 * Base class for diary fragments that chart a single template. In onCreateView it reads a template
 * id from the arguments and resolves the metering template from app state, rejecting a zero id or
 * a continuous template. In onViewCreated it observes the analysis from an activity-scoped view
 * model and routes every emission to the subclass's setValues. Subclasses read meteringTemplate in
 * their own onCreateView, so they must call this one first.
 */
package it.weltavel.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import it.weltavel.app.view.model.AdlAnalysisViewModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.analysis.AdcMeasureTemplatesAnalyzer;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;
import it.norsalio.mmc.core.view.fragment.MmcFragmentBase;

import java.util.EnumMap;

abstract class AdlDiarySingleChartFragment extends MmcFragmentBase
{
	AdcMeteringTemplateView.Template	                                    meteringTemplate;
	EnumMap<AdcMeasureView.Type, AdcMeasureTemplatesAnalyzer.Analysis>      analysisMap;
	AdlAnalysisViewModel                                                    viewModel;


	@SuppressWarnings( "ConstantConditions" )
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = super.onCreateView( inflater, container, savedInstanceState );

		Bundle args = this.getArguments();

		if ( args == null )
			throw new IllegalArgumentException( "Args cannot be null" );

		// The key must match the one subclass factories write; a missing key reads as 0 and is
		// rejected below.
		int templateId = args.getInt( "it.weltavel.app.tag.templateId" );

		if ( templateId == 0 )
			throw new IllegalArgumentException( "Template id cannot be 0" );

		this.meteringTemplate = AdcAppState.getMeteringView().getTemplate( templateId );

		if ( this.meteringTemplate.view.isContinuous() )
			throw new IllegalArgumentException( "Metering template cannot be continuous" );

		return view;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		this.viewModel = new ViewModelProvider( this.requireActivity() ).get( AdlAnalysisViewModel.class );

		// The observer is tied to the view lifecycle, so updates stop once the view is destroyed.
		this.viewModel.getAnalysis().observe( this.getViewLifecycleOwner(), this::setValues );
	}

	/**
	 * Receives every analysis the view model emits; the map may be null.
	 */
	public abstract void setValues( EnumMap<AdcMeasureView.Type, AdcMeasureTemplatesAnalyzer.Analysis> analysisMap );

	public abstract void showChart( AdcMeasureView.Type chartType );

}
