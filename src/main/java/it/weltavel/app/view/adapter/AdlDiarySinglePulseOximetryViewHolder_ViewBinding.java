/*
 * Binds the heart-rate view after the parent binding has filled the shared row views, and on
 * unbind clears it before delegating to the parent.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlDiarySinglePulseOximetryViewHolder_ViewBinding extends
    AdlDiarySingleViewHolder_ViewBinding {
  private AdlDiarySinglePulseOximetryViewHolder target;

  public AdlDiarySinglePulseOximetryViewHolder_ViewBinding(
      AdlDiarySinglePulseOximetryViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.heartRate = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_3, "field 'heartRate'", TextView.class);
  }

  @Override
  public void unbind() {
    AdlDiarySinglePulseOximetryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw before the parent is reached.
    this.target = null;

    target.heartRate = null;

    super.unbind();
  }
}
