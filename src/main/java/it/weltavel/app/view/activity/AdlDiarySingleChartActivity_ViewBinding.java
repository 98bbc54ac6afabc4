/*
 * Binds the diary chart activity's fields to views in its layout and wires listeners that call the
 * activity's handlers. The constructor looks every view up under a root, which is the window's
 * decor view by default, and assigns the activity's fields. It attaches checked-change listeners
 * to the analysis and meal radio buttons, and click listeners to the tabs, the PDF button, the
 * interval filter and the back view. unbind works once and clears all those fields and listeners,
 * so neither side keeps the other reachable.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.custom.MmcRadioGroup;

/**
 * Butter knife binding of the diary charts screen: the analysis and filter views, the analysis
 * and meal radio buttons, the chart tabs, the PDF button and the way back.
 */

public class AdlDiarySingleChartActivity_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind, which uses it to detect a second call.
     */
    private AdlDiarySingleChartActivity target;

    /**
     * The listened views are kept so that unbind() can remove their listeners.
     */
    private View analysisRb1View;
    private View analysisRb2View;
    private View analysisRb3View;
    private View rbAllView;
    private View rbPostMealView;
    private View rbPreMealView;
    private View tabPieView;
    private View tabLineView;
    private View pdfButtonView;
    private View filterIntervalsView;
    private View goBackView;

    @UiThread
    public AdlDiarySingleChartActivity_ViewBinding(AdlDiarySingleChartActivity target) {
        // The decor view is the root of the whole window, so every id below is searched across the
        // activity's full view tree.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Must run on the UI thread after the layout is set, because a view that is missing or of the
     * wrong type throws at once.
     */
    @UiThread
    public AdlDiarySingleChartActivity_ViewBinding(final AdlDiarySingleChartActivity target, View source) {
        this.target = target;

        // The description strings only name the field or method in the exception thrown when an id
        // is absent or the view has an unexpected type. These sixteen fields are plain lookups; of
        // them only tab_pie and tab_line also get a listener below.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.diary_view_pager_charts, "field 'viewPager'", ViewPager2.class);
        target.tabLine = Utils.findRequiredViewAsType(source, R.id.tab_line, "field 'tabLine'", ImageView.class);
        target.tabPie = Utils.findRequiredViewAsType(source, R.id.tab_pie, "field 'tabPie'", ImageView.class);
        target.analysisRg = Utils.findRequiredViewAsType(source, R.id.analysis_rg, "field 'analysisRg'", MmcRadioGroup.class);
        target.analysisResults = Utils.findRequiredViewAsType(source, R.id.analysis_results_count, "field 'analysisResults'", TextView.class);
        target.analysisResultsPerDay = Utils.findRequiredViewAsType(source, R.id.analysis_results_per_day_count, "field 'analysisResultsPerDay'", TextView.class);
        target.analysisAvgDevStd = Utils.findRequiredViewAsType(source, R.id.analysis_avg_dev_std, "field 'analysisAvgDevStd'", TextView.class);
        target.analysisHyperCount = Utils.findRequiredViewAsType(source, R.id.analysis_hyper_count, "field 'analysisHyperCount'", TextView.class);
        target.analysisHypoCount = Utils.findRequiredViewAsType(source, R.id.analysis_hypo_count, "field 'analysisHypoCount'", TextView.class);
        target.analysisInTargetPercentage = Utils.findRequiredViewAsType(source, R.id.analysis_in_target_percentage, "field 'analysisInTargetPercentage'", TextView.class);
        target.analysisHyperPercentage = Utils.findRequiredViewAsType(source, R.id.analysis_hyper_percentage, "field 'analysisHyperPercentage'", TextView.class);
        target.analysisHypoPercentage = Utils.findRequiredViewAsType(source, R.id.analysis_hypo_percentage, "field 'analysisHypoPercentage'", TextView.class);
        target.filterMealRg = Utils.findRequiredViewAsType(source, R.id.diary_filter_meal_rg, "field 'filterMealRg'", MmcRadioGroup.class);
        target.filterLineSeparator = Utils.findRequiredViewAsType(source, R.id.diary_line_separator_filter, "field 'filterLineSeparator'", View.class);
        target.filterIntervals = Utils.findRequiredViewAsType(source, R.id.diary_filter_intervals_selected, "field 'filterIntervals'", TextView.class);
        target.pdfContainer = Utils.findRequiredViewAsType(source, R.id.pdf_container, "field 'pdfContainer'", ConstraintLayout.class);

        // One variable is reused for each listened view in turn; each value is saved to its
        // matching field before the variable is overwritten.
        View view;

        // Looked up once as a View, then cast to RadioButton for the activity's field, and kept in
        // analysisRb1View for unbind.
        view = Utils.findRequiredView(source, R.id.diary_single_analysis_1_rb, "field 'analysisRb1' and method 'onAnalysisMeasureChanged'");
        target.analysisRb1 = Utils.castView(view, R.id.diary_single_analysis_1_rb, "field 'analysisRb1'", RadioButton.class);
        analysisRb1View = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Fires for the button being unchecked as well as the one being checked.
            // onAnalysisMeasureChanged therefore gets the new state in p1 and sees two calls when
            // the selection moves between buttons of a group.
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onAnalysisMeasureChanged(p0, p1);
            }
        });

        view = Utils.findRequiredView(source, R.id.diary_single_analysis_2_rb, "field 'analysisRb2' and method 'onAnalysisMeasureChanged'");
        target.analysisRb2 = Utils.castView(view, R.id.diary_single_analysis_2_rb, "field 'analysisRb2'", RadioButton.class);
        analysisRb2View = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onAnalysisMeasureChanged(p0, p1);
            }
        });

        view = Utils.findRequiredView(source, R.id.diary_single_analysis_3_rb, "field 'analysisRb3' and method 'onAnalysisMeasureChanged'");
        target.analysisRb3 = Utils.castView(view, R.id.diary_single_analysis_3_rb, "field 'analysisRb3'", RadioButton.class);
        analysisRb3View = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onAnalysisMeasureChanged(p0, p1);
            }
        });

        // The meal filter buttons have no field on the activity; only their listener is bound.
        view = Utils.findRequiredView(source, R.id.rb_all, "method 'onFilterMealChanged'");
        rbAllView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // All three meal buttons share onFilterMealChanged, which receives the changed
                // button in p0.
                target.onFilterMealChanged(p0, p1);
            }
        });

        view = Utils.findRequiredView(source, R.id.rb_post_meal, "method 'onFilterMealChanged'");
        rbPostMealView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onFilterMealChanged(p0, p1);
            }
        });

        view = Utils.findRequiredView(source, R.id.rb_pre_meal, "method 'onFilterMealChanged'");
        rbPreMealView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onFilterMealChanged(p0, p1);
            }
        });

        // tab_pie is the same view bound to the tabPie field above; here it only gets its click
        // handler.
        view = Utils.findRequiredView(source, R.id.tab_pie, "method 'pieSelected'");
        tabPieView = view;
        // DebouncingOnClickListener ignores further clicks on any view bound this way until the
        // current click has been handled, so a quick double tap calls pieSelected once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pieSelected();
            }
        });

        view = Utils.findRequiredView(source, R.id.tab_line, "method 'lineSelected'");
        tabLineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.lineSelected();
            }
        });

        // The PDF button has no field; only its click is bound, to downloadPdf.
        view = Utils.findRequiredView(source, R.id.pdf_button, "method 'downloadPdf'");
        pdfButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.downloadPdf();
            }
        });

        // The click is bound on diary_filter_intervals, which is a different view from
        // diary_filter_intervals_selected bound to the filterIntervals field.
        view = Utils.findRequiredView(source, R.id.diary_filter_intervals, "method 'showIntervalsDialog'");
        filterIntervalsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showIntervalsDialog();
            }
        });

        // go_back calls backToDiary, the screen's own way back.
        view = Utils.findRequiredView(source, R.id.go_back, "method 'backToDiary'");
        goBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backToDiary();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AdlDiarySingleChartActivity target = this.target;
        // A second unbind throws, because target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any later call sees the bindings as already gone.
        this.target = null;

        // Nulling each field leaves the activity with no references to the views of its layout.
        target.viewPager = null;
        target.tabLine = null;
        target.tabPie = null;
        target.analysisRg = null;
        target.analysisResults = null;
        target.analysisResultsPerDay = null;
        target.analysisAvgDevStd = null;
        target.analysisHyperCount = null;
        target.analysisHypoCount = null;
        target.analysisInTargetPercentage = null;
        target.analysisHyperPercentage = null;
        target.analysisHypoPercentage = null;
        target.filterMealRg = null;
        target.filterLineSeparator = null;
        target.filterIntervals = null;
        target.pdfContainer = null;
        target.analysisRb1 = null;
        target.analysisRb2 = null;
        target.analysisRb3 = null;

        ((CompoundButton) analysisRb1View).setOnCheckedChangeListener(null);
        // Each view field is nulled only after its listener is removed, because the cast above
        // needs it. The anonymous listeners capture target, so removing them stops the views from
        // keeping the activity reachable.
        analysisRb1View = null;
        ((CompoundButton) analysisRb2View).setOnCheckedChangeListener(null);
        analysisRb2View = null;
        ((CompoundButton) analysisRb3View).setOnCheckedChangeListener(null);
        analysisRb3View = null;
        ((CompoundButton) rbAllView).setOnCheckedChangeListener(null);
        rbAllView = null;
        ((CompoundButton) rbPostMealView).setOnCheckedChangeListener(null);
        rbPostMealView = null;
        ((CompoundButton) rbPreMealView).setOnCheckedChangeListener(null);
        rbPreMealView = null;
        // Click views need no cast, since every View has setOnClickListener.
        tabPieView.setOnClickListener(null);
        tabPieView = null;
        tabLineView.setOnClickListener(null);
        tabLineView = null;
        pdfButtonView.setOnClickListener(null);
        pdfButtonView = null;
        filterIntervalsView.setOnClickListener(null);
        filterIntervalsView = null;
        // After this last step the binding holds nothing, and any further unbind only throws.
        goBackView.setOnClickListener(null);
        goBackView = null;
    }
}
