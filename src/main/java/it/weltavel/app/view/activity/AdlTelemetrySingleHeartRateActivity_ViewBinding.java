/*
 * Attaches the HeartRate screen to its layout: one view is found by id, cast to TextView, put in
 * the activity field and given a debounced listener that calls addNewHeartRateValue. unbind nulls
 * the field, detaches the listener and then lets the parent unbind. A repeated unbind throws
 * IllegalStateException.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlTelemetrySingleHeartRateActivity_ViewBinding extends AdlTelemetrySingleActivity_ViewBinding {
  private AdlTelemetrySingleHeartRateActivity target;

  private View measureHrtValueView;

  public AdlTelemetrySingleHeartRateActivity_ViewBinding(AdlTelemetrySingleHeartRateActivity target) {
    // Uses the window's decor view as the search root, so the content layout must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public AdlTelemetrySingleHeartRateActivity_ViewBinding(final AdlTelemetrySingleHeartRateActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.measure_hrt_value, "field 'measureHrtValue' and method 'addNewHeartRateValue'");
    target.measureHrtValue = Utils.castView(view, R.id.measure_hrt_value, "field 'measureHrtValue'", TextView.class);
    measureHrtValueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewHeartRateValue();
      }
    });
  }

  @Override
  public void unbind() {
    AdlTelemetrySingleHeartRateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.measureHrtValue = null;

    // The listener is removed through the stored view, since the activity's field was nulled just
    // above.
    measureHrtValueView.setOnClickListener(null);
    measureHrtValueView = null;

    super.unbind();
  }
}
