/*
 * Attaches the glycemia screen's views and handlers to a layout, with the window's decor view as
 * the default root. The base-class bindings are made first. Each required view is then looked up
 * by id, cast into the activity's field and kept in a field of its own, and its clicks are routed
 * to the matching handler through a debouncing listener. Checkbox changes are sent to
 * onCtrlCheckboxClick. unbind undoes this in reverse, clearing its own fields and listeners before
 * the base class clears its own.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlTelemetrySingleBloodGlucoseActivity_ViewBinding extends AdlTelemetrySingleActivity_ViewBinding {
  /**
   * Non-null between construction and unbind; unbind uses it to detect a second call.
   */
  private AdlTelemetrySingleBloodGlucoseActivity target;

  /**
   * Each view field holds a bound view only so that unbind can detach its listener.
   */
  private View view7f0a01c3;

  private View view7f0a01d3;

  private View view7f0a0199;

  private View view7f0a031e;

  public AdlTelemetrySingleBloodGlucoseActivity_ViewBinding(
      AdlTelemetrySingleBloodGlucoseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AdlTelemetrySingleBloodGlucoseActivity_ViewBinding(
      final AdlTelemetrySingleBloodGlucoseActivity target, View source) {
    // The base class binds its own views before this class binds the glycemia views.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.measure_gly_value, "field 'measureGlyValue' and method 'addNewBloodGlucoseValue'");
    target.measureGlyValue = Utils.castView(view, R.id.measure_gly_value, "field 'measureGlyValue'", TextView.class);
    view7f0a01c3 = view;
    // The debouncing listener filters rapid repeated clicks before calling the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewBloodGlucoseValue();
      }
    });
    target.measureGlyUnit = Utils.findRequiredViewAsType(source, R.id.measure_gly_unit, "field 'measureGlyUnit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.measure_meal_value, "field 'mealValue' and method 'addNewMealValue'");
    target.mealValue = Utils.castView(view, R.id.measure_meal_value, "field 'mealValue'", ImageView.class);
    view7f0a01d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewMealValue();
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_act_value, "field 'motionActivityValue' and method 'addNewMotionActivityValue'");
    target.motionActivityValue = Utils.castView(view, R.id.measure_act_value, "field 'motionActivityValue'", ImageView.class);
    view7f0a0199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewMotionActivityValue();
      }
    });
    // The checkbox is not stored in an activity field; its handler receives the button and the new
    // state as arguments.
    view = Utils.findRequiredView(source, R.id.telemetry_single_ctrl_checkbox, "method 'onCtrlCheckboxClick'");
    view7f0a031e = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCtrlCheckboxClick(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    AdlTelemetrySingleBloodGlucoseActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from keeping references to views after unbinding.
    target.measureGlyValue = null;
    target.measureGlyUnit = null;
    target.mealValue = null;
    target.motionActivityValue = null;

    view7f0a01c3.setOnClickListener(null);
    view7f0a01c3 = null;
    view7f0a01d3.setOnClickListener(null);
    view7f0a01d3 = null;
    view7f0a0199.setOnClickListener(null);
    view7f0a0199 = null;
    ((CompoundButton) view7f0a031e).setOnCheckedChangeListener(null);
    view7f0a031e = null;

    // The base bindings are cleared last, the reverse of the order used when binding.
    super.unbind();
  }
}
