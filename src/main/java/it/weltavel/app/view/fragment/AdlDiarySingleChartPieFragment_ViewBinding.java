/*
 * Connects the fragment's chart and emptyChart fields to views in the inflated layout and
 * disconnects them again. The constructor looks up both ids and casts them, failing if either view
 * is absent. unbind clears the fields and can run only once, because a second call finds target
 * already null and throws.
 */
package it.weltavel.app.view.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.PieChart;

import it.weltavel.app.R;

public class AdlDiarySingleChartPieFragment_ViewBinding implements Unbinder {
  private AdlDiarySingleChartPieFragment target;

  @UiThread
  public AdlDiarySingleChartPieFragment_ViewBinding(AdlDiarySingleChartPieFragment target,
      View source) {
    this.target = target;

    target.chart = Utils.findRequiredViewAsType(source, R.id.diary_single_chart_pie, "field 'chart'", PieChart.class);
    target.emptyChart = Utils.findRequiredViewAsType(source, R.id.diary_single_empty_label, "field 'emptyChart'", TextView.class);
  }

  @Override
  public void unbind() {
    AdlDiarySingleChartPieFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chart = null;
    target.emptyChart = null;
  }
}
