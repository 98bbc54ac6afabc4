/*
 * Binds the body-fat and BMI text views of a body-weight diary row after the parent binding has
 * found the shared row views, and clears them again on unbind.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlDiarySingleBodyWeightViewHolder_ViewBinding extends AdlDiarySingleViewHolder_ViewBinding {
  private AdlDiarySingleBodyWeightViewHolder target;

  public AdlDiarySingleBodyWeightViewHolder_ViewBinding(AdlDiarySingleBodyWeightViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails at once if the inflated row lacks the id or the view there is not a
    // TextView.
    target.bodyFat = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_4, "field 'bodyFat'", TextView.class);
    target.bmi = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_3, "field 'bmi'", TextView.class);
  }

  @Override
  public void unbind() {
    AdlDiarySingleBodyWeightViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw before the parent's fields are touched.
    this.target = null;

    target.bodyFat = null;
    target.bmi = null;

    super.unbind();
  }
}
