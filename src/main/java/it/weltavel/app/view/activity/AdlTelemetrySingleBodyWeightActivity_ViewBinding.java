/*
 * Connects the BodyWeight screen to its layout. The constructor looks up the three value views and
 * three unit views by id, stores them in the activity's fields and attaches debounced click
 * listeners that call the activity's entry handlers. unbind undoes this: it nulls the activity
 * fields and removes the listeners before letting the parent binding clear its own views. Each
 * binding serves one bind and unbind cycle, and a second unbind throws.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlTelemetrySingleBodyWeightActivity_ViewBinding extends AdlTelemetrySingleActivity_ViewBinding {
  private AdlTelemetrySingleBodyWeightActivity target;

  /**
   * Value views are also kept here because unbind needs them to remove the click listeners after
   * the activity fields are already nulled.
   */
  private View measureWeiValueView;

  private View measureBfpValueView;

  private View measureBmiValueView;

  public AdlTelemetrySingleBodyWeightActivity_ViewBinding(AdlTelemetrySingleBodyWeightActivity target) {
    // Binds against the window's decor view, so the activity's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public AdlTelemetrySingleBodyWeightActivity_ViewBinding(final AdlTelemetrySingleBodyWeightActivity target,
      View source) {
    // Parent fields are bound first, so the base activity's views are in place before these three.
    super(target, source);

    this.target = target;

    View view;
    // The same view serves both a field and a click handler; findRequiredView fails with this
    // description if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.measure_wei_value, "field 'measureWeiValue' and method 'addNewSystolicValue'");
    target.measureWeiValue = Utils.castView(view, R.id.measure_wei_value, "field 'measureWeiValue'", TextView.class);
    measureWeiValueView = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so a double tap opens a single
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewSystolicValue();
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_bfp_value, "field 'measureBfpValue' and method 'addNewDiastolicValue'");
    target.measureBfpValue = Utils.castView(view, R.id.measure_bfp_value, "field 'measureBfpValue'", TextView.class);
    measureBfpValueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewDiastolicValue();
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_bmi_value, "field 'measureBmiValue' and method 'addNewHeartRateValue'");
    target.measureBmiValue = Utils.castView(view, R.id.measure_bmi_value, "field 'measureBmiValue'", TextView.class);
    measureBmiValueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewHeartRateValue();
      }
    });
    target.measureWeiUnit = Utils.findRequiredViewAsType(source, R.id.measure_wei_unit, "field 'measureWeiUnit'", TextView.class);
    target.measureBfpUnit = Utils.findRequiredViewAsType(source, R.id.measure_bfp_unit, "field 'measureBfpUnit'", TextView.class);
    target.measureBmiUnit = Utils.findRequiredViewAsType(source, R.id.measure_bmi_unit, "field 'measureBmiUnit'", TextView.class);
  }

  @Override
  public void unbind() {
    AdlTelemetrySingleBodyWeightActivity target = this.target;
    // target also serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.measureWeiValue = null;
    target.measureBfpValue = null;
    target.measureBmiValue = null;
    target.measureWeiUnit = null;
    target.measureBfpUnit = null;
    target.measureBmiUnit = null;

    measureWeiValueView.setOnClickListener(null);
    measureWeiValueView = null;
    measureBfpValueView.setOnClickListener(null);
    measureBfpValueView = null;
    measureBmiValueView.setOnClickListener(null);
    measureBmiValueView = null;

    super.unbind();
  }
}
