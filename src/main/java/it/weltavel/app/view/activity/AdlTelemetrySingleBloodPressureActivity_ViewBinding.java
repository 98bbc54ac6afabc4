/*
 * Attaches the blood-pressure screen's three value views to a layout, with the window's decor view
 * as the default root. The base-class bindings are made first. Each view is then found by id, cast
 * into its activity field and given a debouncing click listener that calls the matching add-value
 * handler. The view is also kept here so unbind can remove that listener. unbind clears the
 * target, the fields and the listeners, then the base bindings, and throws if called twice.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlTelemetrySingleBloodPressureActivity_ViewBinding extends AdlTelemetrySingleActivity_ViewBinding {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private AdlTelemetrySingleBloodPressureActivity target;

  /**
   * Each view field exists only so that unbind can detach the click listener set on that view.
   */
  private View view7f0a01e0;

  private View view7f0a01af;

  private View view7f0a01ca;

  public AdlTelemetrySingleBloodPressureActivity_ViewBinding(
      AdlTelemetrySingleBloodPressureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AdlTelemetrySingleBloodPressureActivity_ViewBinding(
      final AdlTelemetrySingleBloodPressureActivity target, View source) {
    // The base class binds its own views before the three value views are bound.
    super(target, source);

    this.target = target;

    View view;
    // Throws if the id is missing from source; the string names the field and method for that
    // error.
    view = Utils.findRequiredView(source, R.id.measure_sys_value, "field 'measureSysValue' and method 'addNewSystolicValue'");
    target.measureSysValue = Utils.castView(view, R.id.measure_sys_value, "field 'measureSysValue'", TextView.class);
    view7f0a01e0 = view;
    // Clicks are debounced before addNewSystolicValue is called; the two views below are wired the
    // same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewSystolicValue();
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_dia_value, "field 'measureDiaValue' and method 'addNewDiastolicValue'");
    target.measureDiaValue = Utils.castView(view, R.id.measure_dia_value, "field 'measureDiaValue'", TextView.class);
    view7f0a01af = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewDiastolicValue();
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_hrt_value, "field 'measureHrtValue' and method 'addNewHeartRateValue'");
    target.measureHrtValue = Utils.castView(view, R.id.measure_hrt_value, "field 'measureHrtValue'", TextView.class);
    view7f0a01ca = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewHeartRateValue();
      }
    });
  }

  @Override
  public void unbind() {
    AdlTelemetrySingleBloodPressureActivity target = this.target;
    // Calling unbind a second time fails here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views held by the activity.
    target.measureSysValue = null;
    target.measureDiaValue = null;
    target.measureHrtValue = null;

    view7f0a01e0.setOnClickListener(null);
    view7f0a01e0 = null;
    view7f0a01af.setOnClickListener(null);
    view7f0a01af = null;
    view7f0a01ca.setOnClickListener(null);
    view7f0a01ca = null;

    // Base bindings are released after this class's own, the reverse of construction order.
    super.unbind();
  }
}
