/*
 * Looks up the label, both unit radio buttons and their group by id and assigns each to the
 * holder. unbind nulls the four fields and can succeed only once.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlMeasurePreferenceViewHolder_ViewBinding implements Unbinder {
  private AdlMeasurePreferenceViewHolder target;

  /**
   * The holder's constructor uses unitMetric and unitImperial right after super returns, so these
   * lookups must already have run by then.
   */
  public AdlMeasurePreferenceViewHolder_ViewBinding(AdlMeasurePreferenceViewHolder target,
      View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.preferences_measure_label, "field 'label'", TextView.class);
    target.unitMetric = Utils.findRequiredViewAsType(source, R.id.preferences_measure_unit_metric_rb, "field 'unitMetric'", RadioButton.class);
    target.unitImperial = Utils.findRequiredViewAsType(source, R.id.preferences_measure_unit_imperial_rb, "field 'unitImperial'", RadioButton.class);
    target.unitsGroup = Utils.findRequiredViewAsType(source, R.id.preferences_measure_unit_rg, "field 'unitsGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdlMeasurePreferenceViewHolder target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.unitMetric = null;
    target.unitImperial = null;
    target.unitsGroup = null;
  }
}
