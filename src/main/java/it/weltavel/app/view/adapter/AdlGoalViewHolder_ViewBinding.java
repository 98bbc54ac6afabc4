/*
 * Resolves the eight views of a goal row by id, casting each to its expected type, and writes them
 * into the holder. unbind nulls the same eight fields. The holder keeps these references only
 * between construction and the single allowed unbind call.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import it.weltavel.app.R;

import pl.pawelkleczkowski.customgauge.CustomGauge;

public class AdlGoalViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; a null value afterwards marks the bindings
   * as cleared.
   */
  private AdlGoalViewHolder target;

  /**
   * The lookups run in field order, and the first missing id or mismatched type throws with the
   * field's name in its message.
   */
  public AdlGoalViewHolder_ViewBinding(AdlGoalViewHolder target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.goal_tab_layout, "field 'tabLayout'", TabLayout.class);
    target.measureLabel = Utils.findRequiredViewAsType(source, R.id.goal_measure_label, "field 'measureLabel'", TextView.class);
    target.dateLabel = Utils.findRequiredViewAsType(source, R.id.goal_date_label, "field 'dateLabel'", TextView.class);
    target.dateValue = Utils.findRequiredViewAsType(source, R.id.goal_date_value, "field 'dateValue'", TextView.class);
    target.amountLabel = Utils.findRequiredViewAsType(source, R.id.goal_amount_label, "field 'amountLabel'", TextView.class);
    target.amountValue = Utils.findRequiredViewAsType(source, R.id.goal_amount_value, "field 'amountValue'", TextView.class);
    target.gauge = Utils.findRequiredViewAsType(source, R.id.goal_gauge_item, "field 'gauge'", CustomGauge.class);
    target.measureIcon = Utils.findRequiredViewAsType(source, R.id.goal_measure_icon, "field 'measureIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdlGoalViewHolder target = this.target;
    // A repeated unbind throws here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be released independently of the holder object.
    target.tabLayout = null;
    target.measureLabel = null;
    target.dateLabel = null;
    target.dateValue = null;
    target.amountLabel = null;
    target.amountValue = null;
    target.gauge = null;
    target.measureIcon = null;
  }
}
