/*
 * Binds the line chart and empty label of AdlDiarySingleChartLineFragment from the source view by
 * id, and nulls both on unbind. Each lookup is required, so a layout missing either id fails at
 * construction. Unbind works only once, since target is cleared first and a second call throws.
 */
package it.weltavel.app.view.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;

import it.weltavel.app.R;

public class AdlDiarySingleChartLineFragment_ViewBinding implements Unbinder {
    private AdlDiarySingleChartLineFragment target;

    public AdlDiarySingleChartLineFragment_ViewBinding(AdlDiarySingleChartLineFragment target, View source) {
        this.target = target;

        target.chart = Utils.findRequiredViewAsType(source, R.id.diary_single_chart_line, "field 'chart'", LineChart.class);
        target.emptyChart = Utils.findRequiredViewAsType(source, R.id.diary_single_empty_label, "field 'emptyChart'", TextView.class);
    }

    @Override
    public void unbind() {
        AdlDiarySingleChartLineFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.chart = null;
        target.emptyChart = null;
    }
}
