/*
 * Shows a diary of single measurements for one or more metering templates in two pager tabs, and
 * lets the user pick a date range, open charts or add a measure. onCreate reads the template ids
 * from the intent through initDiary, builds the pager with fragments for the first template, and
 * asks the controller for the last seven days. The calendar dialog later repeats that request for
 * a chosen range. Measures arriving through handleOtherMessages are sorted and stored in the
 * activity-scoped AdlMeasuresViewModel, and openChartsActivity reads them from there to build the
 * chart intent. The defaultSelection flag lets handleMessage tell a failed initial load from a
 * failed user-chosen one.
 */
package it.weltavel.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlDiarySingleDataActivityController;
import it.weltavel.app.view.custom.AdlCalendarPicker;
import it.weltavel.app.view.fragment.AdlDiarySingleDataPerDayFragment;
import it.weltavel.app.view.fragment.AdlDiarySingleDataPerValueFragment;
import it.weltavel.app.view.model.AdlMeasuresViewModel;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringTemplate;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.engine.state.MmcAppErrorLevel;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.norsalio.mmc.core.view.adapter.MmcViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.joda.time.LocalDate;

import timber.log.Timber;

/**
 * The single data diary activity is a special diary that shows
 * single measurements instead of groups.
 * <p>
 * This activity is utilized for addition of measurements
 * and for chart visualization.
 * <p>
 * It is mainly composed by:
 * a view-pager for selecting the data visualization
 * a tab-layout for visualization feedback
 * a ui container linked to calendar selection
 * a ui container for chart button
 * a ui container for single measure addition
 */

public class AdlDiarySingleDataActivity extends AdlActivityToolbar<AdlDiarySingleDataActivityController> {

    /**
     * ID used to put the selected template ID in intents
     */
    public static final String TEMPLATE_ID_TAG = "it.weltavel.app.tag.templateId";

    // Sent measures tag name (in intents)
    static final String SELECTED_MEASURES_TAG = "it.weltavel.app.tag.measures.selected";

    // Intent start tag name (in intents)
    static final String START_DATE_TAG = "it.weltavel.app.tag.measures.date.start";

    // Intent end tag name (in intents)
    static final String END_DATE_TAG = "it.weltavel.app.tag.measures.date.end";

    /**
     * IDs of templates in diary
     */
    private int[] templateIds;

    /**
     * Templates read with IDs in diary
     */
    protected AdcMeteringTemplate[] templates;

    /**
     * Diary kind
     */
    protected AdcGatheringProcess.Kind kind;

    /**
     * ViewPager with two fragments
     */
    @BindView(R.id.diary_view_pager)
    ViewPager2 viewPager;

    /**
     * TabLayout, to give visual feedback on the fragments
     */
    @BindView(R.id.diary_tab_layout)
    TabLayout tabLayout;

    /**
     * Container used to manage the progress animation
     */
    @BindView(R.id.diary_single_data_content)
    ConstraintLayout container;

    /**
     * Shows the selected range: a preset name, a single formatted date, or a "from" date when an
     * explicit start and end were picked.
     */
    @BindView(R.id.diary_selected_dates_start)
    TextView selectedDatesStart;

    /**
     * Visible only for an explicit start and end range, where it holds the "to" date; every preset
     * and the single-day choice hide it.
     */
    @BindView(R.id.diary_selected_dates_end)
    TextView selectedDatesEnd;

    /**
     * Measures view model
     */
    private AdlMeasuresViewModel viewModel;

    // Flag to know if the calendar interval is the default one
    private boolean defaultSelection;

    /**
     * Initialize the ViewPager and its linked fragments
     */

    private void setupViewPager() {
        // Both tabs are built for templates[0] only, so initDiary must have run first. With
        // several template ids, the others still feed the request labels and the chart intent but
        // not the fragments.
        final MmcViewPagerAdapter adapter = new MmcViewPagerAdapter(this);

        adapter.addFragment(AdlDiarySingleDataPerValueFragment.getInstance(templates[0].id),
                getString(R.string.menu_tab_diary_measures_single));
        adapter.addFragment(AdlDiarySingleDataPerDayFragment.getInstance(templates[0].id),
                getString(R.string.menu_tab_diary_measures_per_day));

        viewPager.setAdapter(adapter);

        // The mediator names each tab from the adapter's title list, so position 0 is the
        // per-value fragment and position 1 the per-day one, following the addFragment order
        // above.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(adapter.getFragmentTitle(position))
        ).attach();
    }

    /**
     * Initialize the diary with templates
     *
     * @param intent activity intent
     */

    private void initDiary(Intent intent) {
        // Fails fast on a null intent or on a missing or empty templateIds extra, since later
        // steps index templates[0] and templateIds[0].
        if (intent == null) {
            throw new IllegalArgumentException("Intent cannot be null");
        }

        // Save the template id
        templateIds = intent.getIntArrayExtra("it.weltavel.app.tag.templateIds");

        // Control for templates
        if (templateIds == null || templateIds.length == 0) {
            throw new IllegalArgumentException("Template ids array cannot be null or empty");
        }

        // Search the template in metering model
        templates = new AdcMeteringTemplate[templateIds.length];

        // Each id is looked up in the shared metering model in the same order, so templates[i]
        // belongs to templateIds[i]; the array keeps whatever getTemplate returns for each id.
        final AdcMeteringModel model = AdcAppState.getMeteringModel();

        for (int i = 0; i < templateIds.length; i++) {
            templates[i] = model.getTemplate(templateIds[i]);
        }

        // Reads getIntent(), which is the same intent onCreate passes in; when the extra is
        // absent, id 1 is given to fromId.
        kind = AdcGatheringProcess.Kind.fromId(getIntent().getIntExtra("it.weltavel.app.tag.kind", 1));
    }

    /**
     * Get the measure type keys of all templates
     *
     * @return the comma separated measure type keys
     */

    private String getShortLabels() {
        // Collects each measure type key across all templates once, keeping first-seen order; for
        // example, templates with keys [a, b] and [b, c] give "a,b,c".
        final List<String> labels = new ArrayList<>();

        for (AdcMeteringTemplate template : templates) {
            for (AdcMeasureModel.Measure measure : template.getAllMeasures()) {
                final String key = measure.type.key;

                if (!labels.contains(key)) {
                    labels.add(key);
                }
            }
        }

        return TextUtils.join(",", labels);
    }

    /**
     * Called by the interface if an interval was selected
     *
     * @param start start date of the interval
     * @param end   end date of the interval
     */

    private void onRangeSelected(@NonNull String start, @NonNull String end) {
        // Both range requests, the one from onCreate and the one from the calendar dialog, go
        // through here, so the type labels are rebuilt from the current templates each time and
        // ANIMATION_TIME is passed along.
        controller.getMeasuresInRange(start, end, getShortLabels(), ANIMATION_TIME);
    }

    /**
     * Open calendar on button click
     */

    @OnClick(R.id.calendar_container)
    public void openCalendarDialog() {
        // Without network the dialog is never shown; a NoNetwork error is shown on animatedView
        // instead.
        if (MmcDeviceCapabilities.isNetworkAvailable()) {
            // Create a calendar picker
            final AdlCalendarPicker calendarPicker = new AdlCalendarPicker(this);

            // The dialog cannot be dismissed by tapping outside; Cancel closes it with no request
            // and no label change, while OK runs everything below.
            showDialog(new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setView(calendarPicker)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                        // Cleared on OK even when no dates were picked, so any later failure no
                        // longer resets the range label to the no-dates text.
                        defaultSelection = false;

                        // With no interval chosen only a toast appears: labels, progress and the
                        // request stay as they were.
                        if (calendarPicker.getInterval() == AdlCalendarPicker.DatesInterval.None) {
                            showToast(getString(R.string.toast_calendar_no_dates), Toast.LENGTH_SHORT);
                        } else {
                            Timber.d("Start date: %s - End date: %s", calendarPicker.getStartDate(), calendarPicker.getEndDate());

                            // Starts with the custom description; cases that assign none,
                            // YesterdayAndToday and the explicit range, keep it.
                            int descriptionId = R.string.diary_measure_progress_description_custom;

                            // Each preset writes its name into the start label and hides the end
                            // label; only OneDay and the default branch format real dates.
                            switch (calendarPicker.getInterval()) {

                                case Today:
                                    descriptionId = R.string.diary_measure_progress_description_today;
                                    selectedDatesStart.setText(R.string.date_today);
                                    selectedDatesEnd.setVisibility(View.GONE);
                                    break;

                                case Yesterday:
                                    descriptionId = R.string.diary_measure_description_yesterday;
                                    selectedDatesStart.setText(R.string.date_yesterday);
                                    selectedDatesEnd.setVisibility(View.GONE);
                                    break;

                                case YesterdayAndToday:
                                    selectedDatesStart.setText(R.string.date_yesterday_and_today);
                                    selectedDatesEnd.setVisibility(View.GONE);
                                    break;

                                case LastWeek:
                                    descriptionId = R.string.diary_measure_progress_description_7_gg;
                                    selectedDatesStart.setText(R.string.date_last_week);
                                    selectedDatesEnd.setVisibility(View.GONE);
                                    break;

                                case Last2Weeks:
                                    descriptionId = R.string.diary_measure_progress_description_14_gg;
                                    selectedDatesStart.setText(R.string.date_last_2_weeks);
                                    selectedDatesEnd.setVisibility(View.GONE);
                                    break;

                                case Last30days:
                                    descriptionId = R.string.diary_measure_progress_description_30_gg;
                                    selectedDatesStart.setText(R.string.date_last_30_days);
                                    selectedDatesEnd.setVisibility(View.GONE);
                                    break;

                                case Last90days:
                                    descriptionId = R.string.diary_measure_progress_description_90_gg;
                                    selectedDatesStart.setText(R.string.date_last_90_days);
                                    selectedDatesEnd.setVisibility(View.GONE);
                                    break;

                                case OneDay:
                                    descriptionId = R.string.diary_measure_progress_description_1_day;
                                    // OneDay parses the picker's start date and shows it with the
                                    // extended date format.
                                    final LocalDate oneDate = MmcTimeUtils.parseDate(calendarPicker.getStartDate());
                                    selectedDatesStart.setText(oneDate.toString(getString(R.string.date_format_extended)));
                                    selectedDatesEnd.setVisibility(View.GONE);
                                    break;

                                default:
                                    // An explicit range shows a "from" start date and a "to" end
                                    // date; an end equal to today, or to today minus one day, is
                                    // shown as the today or yesterday word instead of a date.
                                    final LocalDate start = MmcTimeUtils.parseDate(calendarPicker.getStartDate());
                                    final LocalDate end = MmcTimeUtils.parseDate(calendarPicker.getEndDate());
                                    final LocalDate today = LocalDate.now();

                                    selectedDatesStart.setText(getString(R.string.diary_measure_calendar_from_date, start.toString(getString(R.string.date_format_extended))));
                                    selectedDatesEnd.setVisibility(View.VISIBLE);
                                    selectedDatesEnd.setText(getString(R.string.diary_measure_calendar_to_date, end.equals(today) ? getString(R.string.date_today) : (end.equals(today.minusDays(1)) ? getString(R.string.date_yesterday) : end.toString(getString(R.string.date_format_extended)))));
                                    break;
                            }

                            // Progress is shown before the request, with the description chosen
                            // above, so it stays visible while measures load.
                            showProgress(container, true, descriptionId);

                            // The picker's start and end strings are sent unchanged for every
                            // interval, presets included.
                            onRangeSelected(calendarPicker.getStartDate(), calendarPicker.getEndDate());
                        }
                    })
            );
        } else {
            showError(animatedView, MmcAppError.Error.NoNetwork.value);
        }
    }

    /**
     * Open rest activity with charts
     */

    @OnClick(R.id.chart_container)
    public void openChartsActivity() {
        // Null or empty measures, as before any result has been stored, only produce a toast
        // below.
        final AdcMeasure[] measures = viewModel.getMeasures().getValue();

        if (measures != null && measures.length != 0) {
            // Lock the screen while preparing the charts
            lockScreen(true);

            // Descending: sortMeasures' names are reversed, this order is oldest first.
            final AdcMeasure[] sortedMeasures = AdcMeasureUtils.sortMeasures(measures, AdcMeasureUtils.Sort.Descending);

            // With this order, index 0 is the oldest measure and gives the start date, while
            // the last index is the newest and gives the end date. A single measure gives equal
            // start and end dates.
            final String startDate = sortedMeasures[0].when.toString(getString(R.string.date_format_rest));
            // Both dates use the date_format_rest pattern, the same one onCreate uses for its
            // request range.
            final String endDate = sortedMeasures[sortedMeasures.length - 1].when.toString(getString(R.string.date_format_rest));

            try {
                // The whole sorted array travels as one JSON string extra, together with the
                // template ids and the two boundary dates.
                final String measuresJson = MmcObjectMapper.getMapper().writeValueAsString(sortedMeasures);

                final Intent intent = new Intent(this, AdlDiarySingleChartActivity.class);

                intent.putExtra(SELECTED_MEASURES_TAG, measuresJson);
                intent.putExtra("it.weltavel.app.tag.templateIds", templateIds);
                intent.putExtra(START_DATE_TAG, startDate);
                intent.putExtra(END_DATE_TAG, endDate);

                startActivity(intent);
            } catch (JsonProcessingException e) {
                // On a serialization failure no activity starts; the error is logged and an alert
                // is shown.
                Timber.e(e, "Cannot serialize measures array %s", Arrays.toString(sortedMeasures));

                showError(null, new MmcAppError(MmcAppErrorLevel.Alert, getString(R.string.adc_app_error_alert),
                        getString(R.string.dialog_error_cannot_serialize_measures)));
            }

            // Reached after both the started activity and the failure path, so the lock set above
            // is released either way; startActivity returns without waiting for the chart screen.
            lockScreen(false);
        } else {
            showToast(getString(R.string.toast_no_data_for_charts), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Called when the user clicks on add measure button
     */

    @OnClick(R.id.diary_add_measure_button)
    public void addMeasure() {
        // The lock is left in place because this activity finishes once the entry screen is
        // started; a null or unhandled template throws before that point.
        lockScreen(true);

        // Only the first template id decides which entry screen opens, even when several ids were
        // passed.
        final AdcMeteringTemplateView.Template template = AdcMeteringTemplateView.Template.fromId(templateIds[0]);

        // NOTE: here we could use a mapping to avoid switches
        Intent intent;

        if (template != null) {
            switch (template) {

                case BloodGlucose:
                    intent = new Intent(this, AdlTelemetrySingleBloodGlucoseActivity.class);
                    break;

                case BloodPressure:
                    intent = new Intent(this, AdlTelemetrySingleBloodPressureActivity.class);
                    break;

                case Temperature:
                    intent = new Intent(this, AdlTelemetrySingleTemperatureActivity.class);
                    break;

                case HeartRate:
                    intent = new Intent(this, AdlTelemetrySingleHeartRateActivity.class);
                    break;

                case PulseOximetry:
                    intent = new Intent(this, AdlTelemetrySinglePulseOximetryActivity.class);
                    break;

                case BreathRate:
                    intent = new Intent(this, AdlTelemetrySingleBreathRateActivity.class);
                    break;

                case Spirometry:
                    intent = new Intent(this, AdlTelemetrySingleSpirometryActivity.class);
                    break;

                case Weight:
                    intent = new Intent(this, AdlTelemetrySingleBodyWeightActivity.class);
                    break;

                case Inr:
                    intent = new Intent(this, AdlTelemetrySingleInrActivity.class);
                    break;

                case Creatinine:
                    intent = new Intent(this, AdlTelemetrySingleCreatinineActivity.class);
                    break;

                default:
                    throw new IllegalStateException("Unhandled single template: " + template);
            }
        } else {
            throw new IllegalStateException("Main template cannot be null");
        }

        // The entry screen gets the SingleUi kind and the same template ids, under the same extra
        // keys initDiary reads.
        intent.putExtra("it.weltavel.app.tag.kind", AdcGatheringProcess.Kind.SingleUi.id);
        intent.putExtra("it.weltavel.app.tag.templateIds", templateIds);

        startActivity(intent);
        // Finishing removes this diary from the back stack, so backing out of the entry screen
        // does not return here.
        finish();
    }

    /**
     * Order matters: templates must be loaded before setupViewPager reads templates[0], and the
     * view model is created before the first request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If today is day N, the request at the end of this method runs from day N-6 to day N,
        // seven days counting both ends, which matches this description and the last-week label.
        showProgress(container, true, R.string.diary_measure_progress_description_7_gg);

        // Initialize the diary with templates
        initDiary(getIntent());

        selectedDatesStart.setText(R.string.date_last_week);
        selectedDatesEnd.setVisibility(View.GONE);

        // Marks the range as the default one until the user confirms the calendar dialog, so a
        // failure of this first load shows the no-dates label.
        defaultSelection = true;

        viewModel = new ViewModelProvider(this).get(AdlMeasuresViewModel.class);

        // Setup the tabs
        setupViewPager();

        // Init a measure gathering for last week
        onRangeSelected(LocalDate.now().minusDays(6).toString(getString(R.string.date_format_rest)), LocalDate.now().toString(getString(R.string.date_format_rest)));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.diary_single_data_main;
    }

    @Override
    protected int getMenuResId() {
        // Returns 0 where the events activity returns a menu resource; 0 is never a valid Android
        // resource id.
        return 0;
    }

    @Override
    protected AdlDiarySingleDataActivityController createController() {
        return new AdlDiarySingleDataActivityController(this.messenger);
    }

    /**
     * A msg.what that maps to no AdlActivityMessenger.Message throws; OnLastCommandFailed is
     * handled here and every other message goes to the superclass.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        final AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null) {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }

        switch (message) {
            case OnLastCommandFailed:
                // The range label is replaced by the no-dates text only while the initial
                // last-week range is active; after a user-chosen range the labels keep showing
                // that selection.
                if (defaultSelection) {
                    selectedDatesStart.setText(R.string.no_dates);
                    selectedDatesEnd.setVisibility(View.GONE);
                }

                // For this message msg.obj must be an MmcAppError, or the cast throws.
                showError(animatedView, (MmcAppError) msg.obj);
                return true;

            default:
                // Delegate the message to other methods
                return super.handleMessage(msg);
        }
    }

    /**
     * Overrides the base hook; an unknown msg.what throws, only OnNewHistoryMeasures is acted on,
     * and other known messages are logged as warnings.
     */
    @Override
    protected void handleOtherMessages(Message msg) {
        final AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null) {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }

        switch (message) {
            case OnNewHistoryMeasures:
                // For this message msg.obj must be an AdcMeasure array.
                final AdcMeasure[] measures = (AdcMeasure[]) msg.obj;

                // Update the view model
                showProgress(animatedView, false);
                Timber.d("New measures: %s", Arrays.toString(measures));

                // Measures are stored sorted with the Descending option, the same ordering
                // openChartsActivity applies before it reads the first and last entries.
                viewModel.setMeasures(AdcMeasureUtils.sortMeasures(measures, AdcMeasureUtils.Sort.Descending));
                break;

            default:
                Timber.w("Unhandled message %s", message);
                break;
        }
    }
}
