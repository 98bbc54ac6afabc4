/*
 * Activity that shows charts and statistics for the measures of one metering template over a date
 * range. onCreate reads template ids, start and end dates and a JSON measure array from the
 * intent, builds an analyzer over the measures, and stores its result in an activity-scoped
 * AdlAnalysisViewModel before adding a line fragment and a pie fragment to a ViewPager2. The meal
 * radio group and the time-interval dialog set filterMeta or filterInterval and rerun analyze,
 * while the analysis radio buttons switch the measure type shown by both charts and the statistics
 * panel. PDF export goes through the controller, and the isDownloading flag is cleared when a
 * DoOpenPdf or OnLastCommandFailed message comes back.
 */
package it.weltavel.app.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.fasterxml.jackson.core.JsonProcessingException;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlDiarySingleChartActivityController;
import it.weltavel.app.view.fragment.AdlDiarySingleChartLineFragment;
import it.weltavel.app.view.fragment.AdlDiarySingleChartPieFragment;
import it.weltavel.app.view.model.AdlAnalysisViewModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringTemplate;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.analysis.AdcMeasureTemplatesAnalyzer;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;
import it.norsalio.mmc.core.util.MmcMathUtils;
import it.norsalio.mmc.core.util.MmcStringUtils;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;
import it.norsalio.mmc.core.util.time.MmcTimeInterval;
import it.norsalio.mmc.core.view.adapter.MmcViewPagerAdapter;
import it.norsalio.mmc.core.view.custom.MmcRadioGroup;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

// ========================================
// Class AdlDiarySingleChartActivity
// ========================================

public class AdlDiarySingleChartActivity extends AdlActivityToolbar<AdlDiarySingleChartActivityController> {

    // ----------
    // Attributes
    // ----------

    private static final DecimalFormatSymbols LOCALE_SYMBOLS_FORMATTER = DecimalFormatSymbols.getInstance();
    /**
     * Paired with the default-locale symbols above: MmcMathUtils.round yields a string with a '.'
     * separator, which fillAnalysisSection swaps for the locale's separator.
     */
    private static final DecimalFormatSymbols US_SYMBOLS_FORMATTER = DecimalFormatSymbols.getInstance(Locale.US);

    /**
     * Swiping is disabled in onCreate, so pages change only through the tab handlers, which keeps
     * the tab icons in step with the visible page.
     */
    @BindView(R.id.diary_view_pager_charts)
    ViewPager2 viewPager;

    /**
     * Holds the deserialized measures; onAnalysisMeasureChanged reads its last result back rather
     * than running the analysis again.
     */
    private AdcMeasureTemplatesAnalyzer analyzer;
    /**
     * Assigned only when the measures extra is present and parses; it is obtained from a
     * ViewModelProvider scoped to this activity.
     */
    private AdlAnalysisViewModel viewModel;

    /**
     * Resolved from the intent's template ids; index 0 is the main template and must not be null,
     * and all of them feed the PDF label list.
     */
    private AdcMeteringTemplate[] templates;
    /**
     * View-level template of templates[0]; it chooses the analysis button labels and tags, the
     * default measure, and whether the meal filter and PDF container are shown.
     */
    private AdcMeteringTemplateView.Template mainTemplate;
    /**
     * Parsed from the measures_per_day_time_intervals array, five of which are used as breakfast,
     * lunch, evening, supper and night.
     */
    private MmcTimeInterval[] intervals;
    /**
     * One entry longer than intervals: index 0 is the "unfiltered" label, so dialog position p
     * selects intervals[p - 1].
     */
    private String[] intervalsLabels;
    /**
     * Placeholder text written to every statistic when there is no analysis for the selected
     * measure.
     */
    private String defaultValue;
    /**
     * Pattern used to format interval start and end times in the labels.
     */
    private String timeFormat;

    @BindView(R.id.tab_line)
    ImageView tabLine;
    @BindView(R.id.tab_pie)
    ImageView tabPie;

    /**
     * Each analysis button gets an AdcMeasureView.Type tag in onCreate, and
     * onAnalysisMeasureChanged reads that tag to pick which measure to display.
     */
    @BindView(R.id.diary_single_analysis_1_rb)
    RadioButton analysisRb1;
    @BindView(R.id.diary_single_analysis_2_rb)
    RadioButton analysisRb2;
    @BindView(R.id.diary_single_analysis_3_rb)
    RadioButton analysisRb3;
    /**
     * Hidden for templates without a case in onCreate's switch.
     */
    @BindView(R.id.analysis_rg)
    MmcRadioGroup analysisRg;
    /**
     * The statistic views from here to the in-target, hyper and hypo percentages are filled only
     * by fillAnalysisSection.
     */
    @BindView(R.id.analysis_results_count)
    TextView analysisResults;
    @BindView(R.id.analysis_results_per_day_count)
    TextView analysisResultsPerDay;
    @BindView(R.id.analysis_avg_dev_std)
    TextView analysisAvgDevStd;
    @BindView(R.id.analysis_hyper_count)
    TextView analysisHyperCount;
    @BindView(R.id.analysis_hypo_count)
    TextView analysisHypoCount;
    @BindView(R.id.analysis_in_target_percentage)
    TextView analysisInTargetPercentage;
    @BindView(R.id.analysis_hyper_percentage)
    TextView analysisHyperPercentage;
    @BindView(R.id.analysis_hypo_percentage)
    TextView analysisHypoPercentage;

    /**
     * Shown only for the BloodGlucose template, together with its separator line.
     */
    @BindView(R.id.diary_filter_meal_rg)
    MmcRadioGroup filterMealRg;
    @BindView(R.id.diary_line_separator_filter)
    View filterLineSeparator;

    /**
     * Shows the chosen interval's label and icon after a pick in the intervals dialog.
     */
    @BindView(R.id.diary_filter_intervals_selected)
    TextView filterIntervals;
    /**
     * Both filters start as null, and null is also what is passed when "all" or "no filter" is
     * chosen; analyze applies them in the order interval, then meta.
     */
    private MmcTimeInterval filterInterval;
    private AdcMeasure.Meta filterMeta;

    /**
     * Both fragments are assigned in setupViewPager and receive showChart calls whenever a
     * different analysis button is checked.
     */
    private AdlDiarySingleChartLineFragment chartLineFragment;
    private AdlDiarySingleChartPieFragment chartPieFragment;

    /**
     * Blocks a second export request while one is in flight; set in downloadPdf, cleared by the
     * DoOpenPdf and OnLastCommandFailed messages.
     */
    private boolean isDownloading;
    /**
     * Distinct request codes let onRequestPermissionsResult tell which of the two storage
     * permissions was answered.
     */
    private static final int READ_EXTERNAL_STORAGE_PERMISSION = 1312;
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 1313;

    /**
     * Taken unchanged from the intent, validated as non-empty, and forwarded to the PDF export.
     */
    private String startDate;
    private String endDate;

    /**
     * Holds the PDF button; shown only for BloodGlucose and made INVISIBLE otherwise, so it keeps
     * its space in the layout.
     */
    @BindView(R.id.pdf_container)
    ConstraintLayout pdfContainer;

    // -----------------
    // Lifecycle
    // -----------------

    /**
     * Called when the activity is created
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no export in flight, so the first PDF tap can proceed.
        isDownloading = false;
        // Read before initChartsAndAnalysis, whose analyze call may write this placeholder into
        // the statistics views.
        defaultValue = getString(R.string.telemetry_value_default);
        // Must be set before initIntervals, since showInterval formats every label with it.
        timeFormat = getString(R.string.mmc_time_format);
        viewPager.setUserInputEnabled(false);
        // Builds the interval labels up front so the dialog can be opened at any time.
        initIntervals();
        // Sets mainTemplate, which the switch below depends on, and throws
        // IllegalArgumentException out of onCreate if an extra is missing or the main template is
        // unknown.
        initChartsAndAnalysis( getIntent() );
        // show / hide the meal switch buttons
        filterMealRg.setVisibility( mainTemplate == AdcMeteringTemplateView.Template.BloodGlucose ? View.VISIBLE : View.GONE);
        filterLineSeparator.setVisibility( mainTemplate == AdcMeteringTemplateView.Template.BloodGlucose ? View.VISIBLE : View.GONE);
        // Each supported template sets the label and measure-type tag of the first two buttons,
        // and of a third where one exists; PulseOximetry leaves the third button's visibility as
        // the layout defines it.
        switch (mainTemplate){
            case Spirometry:
                analysisRg.setVisibility(View.VISIBLE);
                analysisRb1.setText(R.string.adc_measure_fev1_short);
                analysisRb1.setTag(AdcMeasureView.Type.Fev1);
                analysisRb2.setText(R.string.adc_measure_fev6_short);
                analysisRb2.setTag(AdcMeasureView.Type.Fev6);
                analysisRb3.setVisibility(View.VISIBLE);
                analysisRb3.setText(R.string.adc_measure_fev1_fev6_ratio_short);
                analysisRb3.setTag(AdcMeasureView.Type.Fev1Fev6Ratio);
                break;
            case PulseOximetry:
                analysisRg.setVisibility(View.VISIBLE);
                analysisRb1.setText(R.string.adc_measure_pulse_oximetry_short);
                analysisRb1.setTag(AdcMeasureView.Type.OxygenPartialPressure);
                analysisRb2.setText(R.string.adc_measure_heart_rate_short);
                analysisRb2.setTag(AdcMeasureView.Type.HeartRate);
                break;
            case Weight:
                analysisRg.setVisibility(View.VISIBLE);
                analysisRb1.setText(R.string.adc_measure_body_weight_short);
                analysisRb1.setTag(AdcMeasureView.Type.BodyWeight);
                analysisRb2.setText(R.string.adc_measure_body_fat_short);
                analysisRb2.setTag(AdcMeasureView.Type.BodyFat);
                analysisRb3.setVisibility(View.VISIBLE);
                analysisRb3.setText(R.string.adc_measure_body_mass_index_short);
                analysisRb3.setTag(AdcMeasureView.Type.BodyMassIndex);
                break;
            case BloodPressure:
                analysisRg.setVisibility(View.VISIBLE);
                analysisRb1.setText(R.string.adc_measure_blood_pressure_systolic_short);
                analysisRb1.setTag(AdcMeasureView.Type.BloodPressureSystolic);
                analysisRb2.setText(R.string.adc_measure_blood_pressure_diastolic_short);
                analysisRb2.setTag(AdcMeasureView.Type.BloodPressureDiastolic);
                analysisRb3.setVisibility(View.VISIBLE);
                analysisRb3.setText(R.string.adc_measure_heart_rate_short);
                analysisRb3.setTag(AdcMeasureView.Type.HeartRate);
                break;
            default:
                analysisRg.setVisibility(View.GONE);
        }
        pdfContainer.setVisibility(mainTemplate != AdcMeteringTemplateView.Template.BloodGlucose ? View.INVISIBLE : View.VISIBLE);
        // Marks the line tab as selected to match page 0, which the pager shows first.
        tabLine.setSelected(true);
    }

    private void initIntervals(){
        // Assumes the string array has at least five entries; labels for indexes 1 to 5 are filled
        // one by one, each with its own meal or night resource.
        Timber.d( "initIntervals called" );
        String[] labels = getResources().getStringArray(R.array.measures_per_day_time_intervals);
        intervals = new MmcTimeInterval[labels.length];
        intervalsLabels = new String[labels.length + 1];
        for (int i = 0; i < labels.length; i++){
            intervals[i] = new MmcTimeInterval(labels[i]);
        }
        // Index 0 carries no interval, so choosing it in the dialog falls through to the default
        // case and clears the filter.
        intervalsLabels[0] = getString( R.string.diary_filter_interval_unfiltered);
        intervalsLabels[1] = showInterval(intervals[0],R.string.diary_filter_interval_breakfast);
        intervalsLabels[2] = showInterval(intervals[1],R.string.diary_filter_interval_lunch);
        intervalsLabels[3] = showInterval(intervals[2],R.string.diary_filter_interval_evening);
        intervalsLabels[4] = showInterval(intervals[3],R.string.diary_filter_interval_supper);
        intervalsLabels[5] = showInterval(intervals[4],R.string.diary_filter_interval_night);
    }

    private String showInterval(MmcTimeInterval interval, int resId) {
        // The resource must take two format arguments: the interval's start time and end time,
        // both formatted with timeFormat.
        return getString(resId,
                interval.startTime.toString(timeFormat),
                interval.endTime.toString(timeFormat));
    }

    private String showInterval(MmcTimeInterval interval) {
        // Shorter form used for the filter text view, based on the generic "selected" resource
        // rather than a named meal label.
        return showInterval(interval, R.string.diary_filter_interval_selected);
    }

    // ---------------
    // Private Methods
    // ---------------

    /**
     * Init chart and analysis from intent extras
     * @param intent chart and analysis intent
     */
    private void initChartsAndAnalysis(Intent intent){
        Timber.d( "initChartsAndAnalysis called" );
        // Each validation throws IllegalArgumentException, and because this runs inside onCreate,
        // a malformed launch intent ends the activity with an exception.
        if (intent == null) throw new IllegalArgumentException("Intent cannot be null");
        int[] templateIds = intent.getIntArrayExtra( "it.weltavel.app.tag.templateIds" );
        if (templateIds == null || templateIds.length == 0 ) throw new IllegalArgumentException("Template ids array cannot be null or empty");
        templates = new AdcMeteringTemplate[templateIds.length];
        startDate = intent.getStringExtra("it.weltavel.app.tag.measures.date.start");
        if (TextUtils.isEmpty(startDate)) throw new IllegalArgumentException("Start date cannot be null or empty");
        endDate = intent.getStringExtra("it.weltavel.app.tag.measures.date.end");
        if (TextUtils.isEmpty(endDate)) throw new IllegalArgumentException("End date cannot be null or empty");
        AdcMeteringModel model = AdcAppState.getMeteringModel();
        // Only templates[0] is checked for null below; the others are kept exactly as the model
        // returns them.
        for ( int i = 0; i < templateIds.length; i++){
            templates[i] =  model.getTemplate(templateIds[i]);
        }
        if (templates[0] == null)
            throw new IllegalArgumentException("Main template cannot be null");
        mainTemplate = AdcAppState.getMeteringView().getTemplate(templates[0].id);
        // The measures are read from getIntent() rather than the parameter, which is the same
        // object when called from onCreate.
        String measuresStr = getIntent().getStringExtra( "it.weltavel.app.tag.measures.selected" );
        // With no measures, the user gets a toast, the screen is locked and finish runs after
        // ANIMATION_TIME; analyzer and viewModel are left unassigned.
        if (TextUtils.isEmpty(measuresStr)){
            showToast(getString(R.string.toast_no_data_for_charts), Toast.LENGTH_SHORT);
            lockScreen(true);
            messenger.queueMessage( this::finish, ANIMATION_TIME );
        } else {
            try {
                // Scoping to this activity gives every call to get here the same view model
                // instance for the lifetime of the activity.
                viewModel = new ViewModelProvider(this).get(AdlAnalysisViewModel.class);
                AdcMeasure[] measures = MmcObjectMapper.getMapper().readValue(measuresStr, AdcMeasure[].class);
                analyzer = new AdcMeasureTemplatesAnalyzer(measures);
                // The analysis is published before setupViewPager creates the chart fragments, so
                // the view model already holds a value when the pages are attached.
                viewModel.setAnalysis( analyze() );
                Timber.d( "Analysis: %s", viewModel.getAnalysis().getValue() );
                setupViewPager();
            } catch (JsonProcessingException e) {
                Timber.e(e, "Cannot deserialize measures array %s", measuresStr);
                showToast(getString(R.string.toast_no_data_for_charts), Toast.LENGTH_SHORT);
                lockScreen(true);
                messenger.queueMessage( this::finish, ANIMATION_TIME );
            }
        }
    }

    /**
     * Analyze the measures array
     * @return analysis map
     */
    private EnumMap<AdcMeasureView.Type, AdcMeasureTemplatesAnalyzer.Analysis> analyze(){
        Timber.d( "analyze called" );
        // Applies the interval filter, then the meal filter, to the analyzer's measures, then
        // analyzes them against the main template and returns a map keyed by measure type.
        EnumMap<AdcMeasureView.Type, AdcMeasureTemplatesAnalyzer.Analysis> analyses =
                analyzer.withinInterval(filterInterval).filter(filterMeta).analyze( mainTemplate );
        // The statistics panel starts on the template's default measure; a null or empty map gives
        // null, which fills every field with the placeholder.
        AdcMeasureTemplatesAnalyzer.Analysis mainAnalysis = (analyses != null && !analyses.isEmpty()) ? analyses.get( mainTemplate.view.getDefaultMeasure() ) : null;
        // Every re-analysis moves the selection back to the first analysis button, so the panel
        // and the selected button start from the same point after a filter change.
        analysisRg.check( R.id.diary_single_analysis_1_rb, false );
        fillAnalysisSection( mainAnalysis );
        return analyses;
    }

    /**
     * Fill the analysis section with the provided analysis
     * @param analysis analysis
     */
    private void fillAnalysisSection(AdcMeasureTemplatesAnalyzer.Analysis analysis){
        Timber.d( "fillAnalysisSection called" );
        // With no analysis, all eight text views show defaultValue rather than keeping figures
        // from a previous filter.
        if (analysis == null) {
            analysisResults.setText( defaultValue );
            analysisResultsPerDay.setText( defaultValue );
            analysisAvgDevStd.setText( defaultValue );
            analysisHyperCount.setText( defaultValue );
            analysisHypoCount.setText( defaultValue );
            analysisInTargetPercentage.setText( defaultValue );
            analysisHypoPercentage.setText( defaultValue );
            analysisHyperPercentage.setText( defaultValue );
        } else {
            AdcMeasureModel measureModel = AdcAppState.getMeasureModel();
            // Converts the view type's key into a model measure type to fetch the measure
            // definition, which supplies the display format and unit below.
            AdcMeasureModel.Measure measure = measureModel.getMeasureFromDefaultModel( AdcMeasure.Type.fromKey( analysis.getType().key ) );
            analysisResults.setText(String.valueOf(analysis.getMeasures().length));
            // Rounds the average results per day to one decimal, then swaps the decimal separator;
            // for example 2.46 becomes "2.5", shown as "2,5" where the locale uses a comma.
            analysisResultsPerDay.setText( MmcMathUtils.round( analysis.getAvgNumberOfResultsPerDay().toString(), 1 ).replace( US_SYMBOLS_FORMATTER.getDecimalSeparator(), LOCALE_SYMBOLS_FORMATTER.getDecimalSeparator()));
            // Average and standard deviation are both formatted for this measure, and the unit
            // label resource is rendered from HTML.
            analysisAvgDevStd.setText(getString(R.string.diary_analysis_avg_dev_std,
                    AdcMeasureView.showValue( measure, analysis.getAverage().toString()),
                    AdcMeasureView.showValue( measure, analysis.getStandardDeviation().toString()),
                    MmcStringUtils.fromHtml( getString( AdcMeasureView.Unit.fromKey( measure.unit.key ).label ))));
            analysisHyperCount.setText(getString(R.string.diary_analysis_hyper_count, String.valueOf(analysis.getNumberOfHyper())));
            analysisHypoCount.setText(getString(R.string.diary_analysis_hypo_count, String.valueOf(analysis.getNumberOfHypo())));
            // The array is read as index 0 in target, 1 hyper and 2 hypo, each shown through the
            // same percentage resource.
            int[] percentages = analysis.getPercentagesHyperHypoInTarget();
            analysisInTargetPercentage.setText(getString(R.string.diary_analysis_percentages, String.valueOf(percentages[0])));
            analysisHyperPercentage.setText(getString(R.string.diary_analysis_percentages, String.valueOf(percentages[1])));
            analysisHypoPercentage.setText(getString(R.string.diary_analysis_percentages, String.valueOf(percentages[2])));
        }
    }

    /**
     * Setup view pager
     */
    private void setupViewPager(){
        MmcViewPagerAdapter adapter = new MmcViewPagerAdapter(this);
        // Page 0 is the line chart and page 1 the pie chart; the tab handlers rely on these
        // indexes.
        adapter.addFragment((chartLineFragment = AdlDiarySingleChartLineFragment.getInstance( mainTemplate.id)), getString( R.string.menu_tab_diary_chart_line));
        adapter.addFragment((chartPieFragment = AdlDiarySingleChartPieFragment.getInstance( mainTemplate.id)), getString( R.string.menu_tab_diary_chart_pie));
        viewPager.setAdapter(adapter);
    }

    /**
     * Collects the distinct measure type keys of every template in first-seen order; for example,
     * templates with keys A,B and B,C yield "A,B,C" for the export request.
     */
    private String getShortLabels(){
        List<String> measures = new ArrayList<>();
        for ( AdcMeteringTemplate template : templates){
            for (AdcMeasureModel.Measure measure : template.getAllMeasures()){
                String key = measure.type.key;
                if (!measures.contains(key))
                    measures.add(key);
            }
        }
        return TextUtils.join( ",", measures );
    }

    /**
     * Check the external storage permissions, requesting the missing one
     * @return true if the permissions are granted, false otherwise
     */
    private boolean isStoragePermissionGranted() {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= 23) {
            // Write is checked before read, and only one missing permission is requested per call;
            // false is returned so the export does not start, and the user must tap again after
            // granting.
            if (    checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED) {
                if (    checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED){
                    Timber.d( "Permission granted" );
                    return true;
                } else {
                    ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_PERMISSION);
                    return false;
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
                return false;
            }
        } else {
            Timber.d( "Permission granted" );
            return true;
        }
    }

    // ------------------
    // View Binding Utils
    // ------------------

    /**
     * Listener method called when an analysis radio button is clicked
     * @param button check radio button
     * @param isChecked whether the button is checked
     */
    @OnCheckedChanged({R.id.diary_single_analysis_1_rb, R.id.diary_single_analysis_2_rb, R.id.diary_single_analysis_3_rb})
    public void onAnalysisMeasureChanged (CompoundButton button, boolean isChecked) {
        // Unchecking the previous button also fires this listener, so only the newly checked
        // button is acted on.
        if (isChecked) {
            // Reuses the last filtered analysis instead of running it again, so the active
            // interval and meal filters still apply.
            EnumMap<AdcMeasureView.Type, AdcMeasureTemplatesAnalyzer.Analysis> analyses = analyzer.getLastAnalysis();
            // The tag was set for each visible button in onCreate, according to the main template.
            AdcMeasureView.Type type = (AdcMeasureView.Type)button.getTag();
            chartPieFragment.showChart( type );
            chartLineFragment.showChart( type );
            fillAnalysisSection( (analyses != null && !analyses.isEmpty()) ? analyses.get( type ) : null);
        }
    }

    /**
     * Listener method called when a filter meal button is clicked
     * @param button check radio button
     * @param isChecked whether the button is checked
     */
    @OnCheckedChanged({R.id.rb_all, R.id.rb_post_meal, R.id.rb_pre_meal})
    public void onFilterMealChanged (CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // The pre-meal and post-meal buttons filter on a meta key whose value is the string
            // "true"; rb_all, and any other id, clears the meal filter.
            switch ( button.getId() ){
                case R.id.rb_pre_meal:
                    filterMeta = new AdcMeasure.Meta(AdcMeasure.Meta.Key.PreMeal, Boolean.toString( true));
                    break;
                case R.id.rb_post_meal:
                    filterMeta = new AdcMeasure.Meta(AdcMeasure.Meta.Key.PostMeal, Boolean.toString( true));
                    break;
                default:
                    filterMeta = null;
            }
            // Re-running the analysis also resets the analysis buttons to the first one and
            // refreshes the statistics panel.
            viewModel.setAnalysis( analyze() );
        }
    }

    /**
     * Listener method called when the pie chart tab is selected
     */
    @OnClick(R.id.tab_pie)
    public void pieSelected() {
        tabPie.setSelected(true);
        tabLine.setSelected(false);
        // Index 1 is the pie fragment added second in setupViewPager.
        viewPager.setCurrentItem(1);
    }

    /**
     * Listener method called when the line chart tab is selected
     */
    @OnClick(R.id.tab_line)
    public void lineSelected() {
        tabPie.setSelected(false);
        tabLine.setSelected(true);
        // Index 0 is the line fragment added first in setupViewPager.
        viewPager.setCurrentItem(0);
    }

    /**
     * Request the pdf export of the measures, if network and storage permissions are available
     */
    @OnClick(R.id.pdf_button)
    public void downloadPdf (){
        // Without a network, the error is shown and neither the permission check nor the export
        // runs.
        if (MmcDeviceCapabilities.isNetworkAvailable()) {
            // Short-circuit order means permissions are checked, and possibly requested, only when
            // no download is already running.
            if (!isDownloading && isStoragePermissionGranted()) {
                // Set before the controller call so repeated taps are ignored until a completion
                // or failure message resets it.
                isDownloading = true;
                showToast( getString( R.string.toast_download_pdf ), Toast.LENGTH_SHORT );
                controller.exportPdf( startDate, endDate, getShortLabels(), ANIMATION_TIME );
            }
        } else {
            showError( null, MmcAppError.Error.NoNetwork.value);
        }
    }

    /**
     * show the TimeIntervals dialog
     */
    @OnClick(R.id.diary_filter_intervals)
    public void showIntervalsDialog (){
        // Dialog positions follow intervalsLabels: 1 to 5 map to intervals[0] to intervals[4], and
        // 0 falls to the default case, which removes the time filter.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle( R.string.diary_filter_dialog_title )
                .setItems(intervalsLabels, (dialogInterface, position) -> {
                    switch (position){
                        case 1:
                            filterIntervals.setCompoundDrawablesWithIntrinsicBounds( ContextCompat.getDrawable(this, R.drawable.ic_interval_breakfast), null, null, null);
                            filterIntervals.setText( showInterval(intervals[0]));
                            filterInterval = intervals[0];
                            break;
                        case 2:
                            filterIntervals.setCompoundDrawablesWithIntrinsicBounds( ContextCompat.getDrawable(this, R.drawable.ic_interval_lunch), null, null, null);
                            filterIntervals.setText( showInterval(intervals[1]));
                            filterInterval = intervals[1];
                            break;
                        case 3:
                            filterIntervals.setCompoundDrawablesWithIntrinsicBounds( ContextCompat.getDrawable(this, R.drawable.ic_interval_evening), null, null, null);
                            filterIntervals.setText( showInterval(intervals[2]));
                            filterInterval = intervals[2];
                            break;
                        case 4:
                            filterIntervals.setCompoundDrawablesWithIntrinsicBounds( ContextCompat.getDrawable(this, R.drawable.ic_interval_supper), null, null, null);
                            filterIntervals.setText( showInterval(intervals[3]));
                            filterInterval = intervals[3];
                            break;
                        case 5:
                            filterIntervals.setCompoundDrawablesWithIntrinsicBounds( ContextCompat.getDrawable(this, R.drawable.ic_interval_night), null, null, null);
                            filterIntervals.setText( showInterval(intervals[4]));
                            filterInterval = intervals[4];
                            break;
                        default:
                            filterIntervals.setCompoundDrawablesWithIntrinsicBounds( ContextCompat.getDrawable(this, R.drawable.ic_no_filter), null, null, null);
                            filterIntervals.setText( R.string.diary_filter_interval_no_filter);
                            filterInterval = null;
                    }
                    // Runs for every choice, including "unfiltered", so the statistics and charts
                    // always reflect the current filter.
                    viewModel.setAnalysis( analyze() );
                });
        showDialog( builder );
    }

    /**
     * go back to diary activity
     */
    @OnClick(R.id.go_back)
    public void backToDiary (){
        // Prevents a second finish call when one is already in progress.
        if (!isFinishing()){
            finish();
        }
    }

    /**
     * Messages handling method
     * @param message message to be handled
     */
    @Override
    public boolean handleMessage(Message message) {
        // A message id that has no matching enum value throws instead of being ignored.
        AdlActivityMessenger.Message msg = AdlActivityMessenger.Message.fromId(message.what);
        if (msg == null) throw new IllegalArgumentException("No Message -> msg.what matching");
        switch (msg){
            // A failed command clears the download flag so the PDF button can be used again; the
            // message is still passed on to the base class.
            case OnLastCommandFailed:
                isDownloading = false;
                break;
        }
        return super.handleMessage(message);
    }

    /**
     * Method called to handle other messages
     * @param message message to be processed
     */
    @Override
    protected void handleOtherMessages(Message message) {
        // Ids that have no matching enum value throw here as well.
        AdlActivityMessenger.Message msg = AdlActivityMessenger.Message.fromId(message.what);
        if (msg == null) throw new IllegalArgumentException("No Message -> msg.what matching");
        switch (msg){
            case DoOpenPdf:
                // DoOpenPdf carries the generated file path in message.obj; it is opened with the
                // app name as the second argument, and the download flag is then cleared.
                String path = (String) message.obj;
                Timber.i("Pdf Path: %s", path);
                openPdf(path, getString(R.string.app_name));
                isDownloading = false;
                break;
        }
    }

    /**
     * Method which create and return the Controller
     * @return the Controller
     */
    @Override
    protected AdlDiarySingleChartActivityController createController() {
        // The controller receives this activity's messenger, so its results come back through
        // handleMessage and handleOtherMessages.
        return new AdlDiarySingleChartActivityController(messenger);
    }

    /**
     * Show a download suggestion when a storage permission has been granted
     * @param requestCode permission request code
     * @param permissions permissions
     * @param grantResults grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Granting either storage permission only shows a toast suggesting another tap, because
        // the export is not restarted automatically; denials and other request codes go to the
        // base class.
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showToast( getString(R.string.toast_download_pdf_suggestion), Toast.LENGTH_SHORT );
        } else if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showToast( getString(R.string.toast_download_pdf_suggestion), Toast.LENGTH_SHORT );
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * layout resource id
     * @return layout resource id
     */
    @Override
    protected int getLayoutResId() {
        // Layout that holds every view bound with BindView above.
        return R.layout.diary_single_chart_main;
    }

    /**
     * menu resource id
     * @return menu resource id
     */
    @Override
    protected int getMenuResId() {
        // Returns 0 instead of a menu resource id, leaving its handling to the base toolbar
        // activity.
        return 0;
    }
}
