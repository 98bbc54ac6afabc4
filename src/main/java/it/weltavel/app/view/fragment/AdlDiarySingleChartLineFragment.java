/*
 * Draws the measures of one metering template as time-ordered line charts. onCreateView builds the
 * chart helper and registers groups of measure types for the template. Each analysis update is
 * flattened into one measure list, converted to templates, sorted by time, fed to the helper and
 * reset to the default group. showChart switches the visible group and shows the empty label when
 * that type has no measures.
 */
package it.weltavel.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.github.mikephil.charting.charts.LineChart;

import it.weltavel.app.R;
import it.weltavel.app.view.chart.AdlGraphViewChartLineHistory;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.view.analysis.AdcMeasureTemplatesAnalyzer;
import it.norsalio.adl.core.view.model.AdcMeasureTemplate;
import it.norsalio.adl.core.view.model.AdcMeasureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class AdlDiarySingleChartLineFragment extends AdlDiarySingleChartFragment
{
	@BindView( R.id.diary_single_chart_line )
	LineChart							    chart;
	@BindView( R.id.diary_single_empty_label )
	TextView							    emptyChart;

	private AdlGraphViewChartLineHistory	graphViewChartLineHistory;


	/**
	 * Stores the id under the key the base class reads; passing 0 makes onCreateView throw.
	 */
	public static AdlDiarySingleChartLineFragment getInstance( int templateId )
	{
		AdlDiarySingleChartLineFragment fragment = new AdlDiarySingleChartLineFragment();
		Bundle args = new Bundle();

		args.putInt( "it.weltavel.app.tag.templateId", templateId );
		fragment.setArguments( args );

		return fragment;
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.diary_single_chart_line_fragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
	{
		View view = super.onCreateView( inflater , container , savedInstanceState );

		if ( this.getContext() == null )
			throw new IllegalStateException( "Context cannot be null" );

        // Built after super.onCreateView because the base class sets meteringTemplate there.
        this.graphViewChartLineHistory = new AdlGraphViewChartLineHistory( this.chart, this.getContext(), this.meteringTemplate );

		// Types passed in one call share a group, so blood pressure gets two groups: systolic with
		// diastolic, and heart rate alone. A template not listed here throws.
		switch ( this.meteringTemplate )
		{
			case BloodPressure:
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.BloodPressureSystolic, AdcMeasure.Type.BloodPressureDiastolic );
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.HeartRate );
				break;

			case PulseOximetry:
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.OxygenPartialPressure );
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.HeartRate );
				break;

			case HeartRate:
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.HeartRate );
				break;

			case BloodGlucose:
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.Glycemia );
				break;

			case Temperature:
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.Temperature );
				break;

			case Weight:
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.BodyWeight );
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.BodyFat );
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.BodyMassIndex );
				break;

			case BreathRate:
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.VentilationRate );
				break;

			case Inr:
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.Inr );
				break;

			case Spirometry:
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.Fev1, AdcMeasure.Type.Fev6 );
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.Fev1Fev6Ratio );
				break;

			case Creatinine:
				this.graphViewChartLineHistory.addDataSetsGroup( AdcMeasure.Type.Creatinine );
				break;

			default:
				throw new IllegalArgumentException( "Unhandled template " + this.meteringTemplate );
		}

		return view;
	}

	@Override
	public void onViewCreated( View view , Bundle savedInstanceState )
	{
		super.onViewCreated( view , savedInstanceState );

		// Selects a default group before the first analysis arrives.
		this.graphViewChartLineHistory.selectDefaultGroup();
	}

	@Override
	public void setValues( EnumMap<AdcMeasureView.Type , AdcMeasureTemplatesAnalyzer.Analysis> analysisMap )
	{
		Timber.d( "setValues called %s", analysisMap );

		this.analysisMap = analysisMap;

        AdcMeasure[] measures = null;

        if ( analysisMap != null )
		{
			// Merges the measures of all analyses; for example, analyses holding 3 and 2 measures
			// give a 5-element array. A null map leaves measures null for fromMeasures.
			List<AdcMeasure> measuresList = new ArrayList<>();

			for ( AdcMeasureTemplatesAnalyzer.Analysis analysis : analysisMap.values() )
				measuresList.addAll( Arrays.asList( analysis.getMeasures() ) );

			measures = measuresList.toArray( AdcMeasure.EMPTY_ARRAY );
		}

		AdcMeasureTemplate[] templates = AdcMeasureTemplate.fromMeasures( this.meteringTemplate , measures );

		// Cleared first so that each update replaces the chart data instead of adding to it.
		this.graphViewChartLineHistory.clearData();

		if ( templates == null || templates.length == 0 )
		{
			this.chart.setVisibility( View.GONE );
			this.emptyChart.setVisibility( View.VISIBLE );
		}
		else
		{
			this.chart.setVisibility( View.VISIBLE );
			this.emptyChart.setVisibility( View.GONE );

			// Arrays.asList is backed by templates, so the sort also reorders that array; entries
			// reach the helper oldest first.
			List<AdcMeasureTemplate> ascTemplates = Arrays.asList( templates );

			Collections.sort( ascTemplates , ( item1 , item2 ) -> item1.getWhen().compareTo( item2.getWhen() ) );

			this.graphViewChartLineHistory.addEntries( ascTemplates.toArray( new AdcMeasureTemplate[0] ) );
		}

		// Every update resets the selection to the default group, dropping any group chosen
		// through showChart.
		this.graphViewChartLineHistory.selectDefaultGroup();
	}

	@Override
	public void onDestroyView()
	{
		// Cleared before super.onDestroyView, while the chart is still referenced.
		this.graphViewChartLineHistory.clearChart();

		super.onDestroyView();
	}

	@Override
	public void showChart( AdcMeasureView.Type chartType )
	{
		Timber.d( "showChart called (%s)" , chartType );

		// A call made before onCreateView has built the helper only logs.
		if ( this.graphViewChartLineHistory != null )
		{
			// The chart is shown only when the map holds a non-empty measure array for this type;
			// a key mapped to null makes requireNonNull throw.
			if ( this.analysisMap != null && this.analysisMap.containsKey( chartType ) && Objects.requireNonNull( this.analysisMap.get( chartType ) ).getMeasures().length > 0 )
			{
				this.chart.setVisibility( View.VISIBLE );
				this.emptyChart.setVisibility( View.GONE );
			}
			else
			{
				this.chart.setVisibility( View.GONE );
				this.emptyChart.setVisibility( View.VISIBLE );
			}

			// The group is selected even when the empty label is showing.
			this.graphViewChartLineHistory.selectGroup( chartType , true );
		}
		else
			Timber.d( "Graph view null" );
	}
}
