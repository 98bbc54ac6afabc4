/*
 * Binds the Creatinine screen's one value view by id, casts it to TextView and wires a debounced
 * click listener to addNewHeartRateValue, which opens the Creatinine dialog. unbind clears the
 * field and the listener, then calls the parent's unbind.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlTelemetrySingleCreatinineActivity_ViewBinding extends AdlTelemetrySingleActivity_ViewBinding {
  private AdlTelemetrySingleCreatinineActivity target;

  private View measureCreaValueView;

  public AdlTelemetrySingleCreatinineActivity_ViewBinding(AdlTelemetrySingleCreatinineActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AdlTelemetrySingleCreatinineActivity_ViewBinding(final AdlTelemetrySingleCreatinineActivity target,
      View source) {
    // The parent binding runs first, so the shared base views exist before this screen's view is
    // attached.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.measure_crea_value, "field 'measureCreaValue' and method 'addNewHeartRateValue'");
    target.measureCreaValue = Utils.castView(view, R.id.measure_crea_value, "field 'measureCreaValue'", TextView.class);
    measureCreaValueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewHeartRateValue();
      }
    });
  }

  @Override
  public void unbind() {
    AdlTelemetrySingleCreatinineActivity target = this.target;
    // A second unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.measureCreaValue = null;

    measureCreaValueView.setOnClickListener(null);
    measureCreaValueView = null;

    super.unbind();
  }
}
