/*
 * Connects the diary activity's annotated fields and click handlers to views in its layout, and
 * clears them again. The constructor looks up every bound view and sets debounced listeners on the
 * calendar, chart and add-measure views, which call openCalendarDialog, openChartsActivity and
 * addMeasure. unbind nulls the same fields and removes those listeners, and can run only once per
 * binding.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import it.weltavel.app.R;

/**
 * Butter knife binding.
 */

public class AdlDiarySingleDataActivity_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind, where it also serves as the already-unbound check.
     */
    private AdlDiarySingleDataActivity target;

    /**
     * Kept only so unbind can remove the click listeners set on them.
     */
    private View calendarContainerView;
    private View chartContainerView;
    private View addMeasureButtonView;

    @UiThread
    public AdlDiarySingleDataActivity_ViewBinding(AdlDiarySingleDataActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's layout
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AdlDiarySingleDataActivity_ViewBinding(final AdlDiarySingleDataActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent or the view has another type, so a
        // layout missing one of these ids fails at binding time rather than on first use.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.diary_view_pager, "field 'viewPager'", ViewPager2.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.diary_tab_layout, "field 'tabLayout'", TabLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.diary_single_data_content, "field 'container'", ConstraintLayout.class);
        target.selectedDatesStart = Utils.findRequiredViewAsType(source, R.id.diary_selected_dates_start, "field 'selectedDatesStart'", TextView.class);
        target.selectedDatesEnd = Utils.findRequiredViewAsType(source, R.id.diary_selected_dates_end, "field 'selectedDatesEnd'", TextView.class);

        View view;

        view = Utils.findRequiredView(source, R.id.calendar_container, "method 'openCalendarDialog'");
        calendarContainerView = view;
        // DebouncingOnClickListener drops further clicks until the current one has been handled,
        // so a fast double tap does not open the calendar dialog twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openCalendarDialog();
            }
        });

        view = Utils.findRequiredView(source, R.id.chart_container, "method 'openChartsActivity'");
        chartContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openChartsActivity();
            }
        });

        view = Utils.findRequiredView(source, R.id.diary_add_measure_button, "method 'addMeasure'");
        addMeasureButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addMeasure();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AdlDiarySingleDataActivity target = this.target;

        // A second unbind on the same binding throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing target first makes any later unbind call fail at the check above.
            this.target = null;
            target.viewPager = null;
            target.tabLayout = null;
            target.container = null;
            target.selectedDatesStart = null;
            target.selectedDatesEnd = null;

            calendarContainerView.setOnClickListener(null);
            calendarContainerView = null;
            chartContainerView.setOnClickListener(null);
            chartContainerView = null;
            addMeasureButtonView.setOnClickListener(null);
            addMeasureButtonView = null;
        }

    }
}
