/*
 * Tests the diary chart screen for one measure type, which gets its glucose measures, its date
 * range and its template through the starting intent. The shared fixture `glucose(day)` supplies
 * five fixed measures over two days, and `screen` serialises them into the extras and drives the
 * activity through setup. The statistics, filter and rotation tests read only the screen's own
 * views and fields. The PDF test also logs in to the stub server and holds the same measures
 * there, so that the exported report can be compared with them.
 */
package it.weltavel.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.util.MmcUtils;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.Map;

/** The chart screen's statistics, its meal and time-of-day filters, and the PDF export. */
@RunWith(AppTestRunner.class)
public class AdlDiarySingleChartActivityTest {

    /** Blood glucose (mg/dL) on two days: breakfast, breakfast, lunch, lunch, supper. */
    static AdcMeasure[] glucose(DateTime day) {
        // The array must stay oldest first, because `screen` takes the start and end dates from
        // its first and last elements; the data-screen test reuses it both on the server and as
        // the expected order.
        return new AdcMeasure[]{
                glucose(day.withTime(7, 30, 0, 0), "100", true, null),
                glucose(day.withTime(8, 30, 0, 0), "200", false, AdcMeasure.Threshold.Level.NotifyHi),
                glucose(day.withTime(12, 30, 0, 0), "60", true, AdcMeasure.Threshold.Level.NotifyLo),
                glucose(day.plusDays(1).withTime(13, 0, 0, 0), "260", false, AdcMeasure.Threshold.Level.AlarmHi),
                glucose(day.plusDays(1).withTime(20, 0, 0, 0), "130", true, null)};
    }

    /**
     * PreMeal and PostMeal are always set to opposite values, and a threshold is attached only
     * when a level is given, with "0" as its second argument.
     */
    private static AdcMeasure glucose(DateTime when, String value, boolean preMeal, AdcMeasure.Threshold.Level level) {
        EnumMap<AdcMeasure.Meta.Key, String> meta = new EnumMap<>(AdcMeasure.Meta.Key.class);
        meta.put(AdcMeasure.Meta.Key.PreMeal, Boolean.toString(preMeal));
        meta.put(AdcMeasure.Meta.Key.PostMeal, Boolean.toString(!preMeal));
        return new AdcMeasure(1001, null, when, AdcMeasureModel.Measure.GlycemiaMgdl, value, null,
                level == null ? null : new AdcMeasure.Threshold(level, "0"), meta);
    }

    /**
     * Returns the activity after the full setup lifecycle has run, so its views are already filled
     * from the extras.
     */
    static AdlDiarySingleChartActivity open(AdcMeasure[] measures) throws Exception {
        return screen(measures).get();
    }

    /**
     * An empty array fails here with an index error, since both dates are read from `measures[0]`
     * and from the last element.
     */
    private static ActivityController<AdlDiarySingleChartActivity> screen(AdcMeasure[] measures) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdlDiarySingleChartActivity.class)
                .putExtra("it.weltavel.app.tag.templateIds", new int[]{8})
                .putExtra("it.weltavel.app.tag.measures.date.start", measures[0].when.toString("yyyyMMdd"))
                .putExtra("it.weltavel.app.tag.measures.date.end", measures[measures.length - 1].when.toString("yyyyMMdd"))
                .putExtra("it.weltavel.app.tag.measures.selected", MmcObjectMapper.getMapper().writeValueAsString(measures));
        // `setup()` drives the activity through create, start and resume, so the statistics are
        // computed before any assertion runs.
        return Robolectric.buildActivity(AdlDiarySingleChartActivity.class, intent).setup();
    }

    /**
     * The cast assumes that every id passed in belongs to a TextView in the screen's layout.
     */
    private static String text(AdlDiarySingleChartActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each test starts from freshly initialised app state, before any screen reads it.
     */
    @Before
    public void setUp() {
        // as the agent's local controller does when it starts
        AdcAppState.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Counts come from the fixture: 5 measures over 2 days give 2.5 per day; 200 and 260 are the
     * hypers, 60 the hypo, and only 100 and 130 are in target, so 2/5 = 40% and 1/5 = 20%.
     */
    @Test
    public void statisticsMatchTheMeasures() throws Exception {
        // Three days back keeps both fixture days, the day itself and the day after, in the past.
        AdlDiarySingleChartActivity activity = open(glucose(DateTime.now().minusDays(3)));

        assertEquals("5", text(activity, R.id.analysis_results_count));
        // The decimal separator follows the locale, so a comma is turned into a point before the
        // comparison.
        assertEquals("2.5", text(activity, R.id.analysis_results_per_day_count).replace(',', '.'));
        assertEquals(activity.getString(R.string.diary_analysis_hyper_count, "2"), text(activity, R.id.analysis_hyper_count));
        assertEquals(activity.getString(R.string.diary_analysis_hypo_count, "1"), text(activity, R.id.analysis_hypo_count));
        assertEquals("40%", text(activity, R.id.analysis_in_target_percentage));
        assertEquals("20%", text(activity, R.id.analysis_hypo_percentage));
        // average 150, population standard deviation sqrt(5120) = 71.6
        assertEquals(activity.getString(R.string.diary_analysis_avg_dev_std, "150", "72", "mg/dL"),
                text(activity, R.id.analysis_avg_dev_std));
    }

    /**
     * Pre-meal keeps 100, 60 and 130, none of them a hyper; breakfast then leaves only 100 at
     * 7:30, and "all" adds 200 at 8:30, which is the single hyper.
     */
    @Test
    public void mealAndIntervalFiltersNarrowTheAnalysis() throws Exception {
        AdlDiarySingleChartActivity activity = open(glucose(DateTime.now().minusDays(3)));

        // The radio click recomputes the statistics at once, so no looper idle is needed before
        // this assertion.
        activity.findViewById(R.id.rb_pre_meal).performClick();
        assertEquals("3", text(activity, R.id.analysis_results_count));
        assertEquals(activity.getString(R.string.diary_analysis_hyper_count, "0"), text(activity, R.id.analysis_hyper_count));

        // time of day: breakfast, the first interval after "whole day"
        activity.findViewById(R.id.diary_filter_intervals).performClick();
        // The latest dialog is the interval chooser that the click just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the list is the breakfast entry; the view argument may be null because
        // only the position and id are used.
        dialog.getListView().performItemClick(null, 1, 1);
        // The selection's effect is posted to the main looper, so the looper is run until idle
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(activity, R.id.analysis_results_count));

        // The time-of-day filter stays on breakfast, so "all" widens only the meal side to the two
        // breakfast measures.
        activity.findViewById(R.id.rb_all).performClick();
        assertEquals("2", text(activity, R.id.analysis_results_count));
        assertEquals(activity.getString(R.string.diary_analysis_hyper_count, "1"), text(activity, R.id.analysis_hyper_count));
    }

    /**
     * Recreating rebuilds the activity the way a rotation does; the fragment the new activity
     * keeps in its private field must be the attached one, not a page restored from before.
     */
    @Test
    public void afterARotationThePagerShowsTheChartsThatTheScreenDraws() throws Exception {
        ActivityController<AdlDiarySingleChartActivity> screen = screen(glucose(DateTime.now().minusDays(3)));
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // Reflection reads the private field from `screen.get()`, which after `recreate` is the
        // new activity instance.
        Field line = AdlDiarySingleChartActivity.class.getDeclaredField("chartLineFragment");
        line.setAccessible(true);
        assertTrue(((Fragment) line.get(screen.get())).isAdded());
    }

    /**
     * A logged-in flow is needed, because the PDF comes from the server for the intent's date
     * range.
     */
    @Test
    public void pdfExportSavesTheServersPdfAndOpensItThroughTheFileProvider() throws Exception {
        // FileProvider keeps its roots in a static cache that outlives the earlier tests' storage folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Try-with-resources closes the flow even when an assertion fails.
        try (AppFlow flow = new AppFlow().startService().login("patient01", "patient01pw")) {
            AdcMeasure[] measures = glucose(DateTime.now().minusDays(3));
            flow.serverHolds(measures);
            AdlDiarySingleChartActivity activity = open(measures);
            // The storage permissions are granted before the click, because the export writes its
            // file to a folder on storage.
            shadowOf(flow.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

            activity.findViewById(R.id.pdf_button).performClick();
            // The export runs in the background, so the test waits until the viewer intent has
            // been started.
            flow.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            assertEquals("net.danlew.android.joda.provider", view.getData().getAuthority());
            // Exactly one file in the PDF folder shows that the export wrote a single report,
            // which is the one the intent points at.
            File[] saved = new File(MmcUtils.getOrCreatePdfDir(flow.app)).listFiles();
            assertEquals(1, saved.length);
            assertEquals(saved[0].getName(), view.getData().getLastPathSegment());
            // the server's report, with one line for each of the five measures of the range
            String pdf = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1);
            // ISO-8859-1 maps each byte to one character, so binary PDF content reads without
            // decoding errors.
            assertTrue(pdf.startsWith("%PDF"));
            // Split pieces minus one counts the separators, provided the text does not end with
            // one: five separators give six pieces.
            assertEquals(5, pdf.split("   GLY   ").length - 1);
        }
    }
}
