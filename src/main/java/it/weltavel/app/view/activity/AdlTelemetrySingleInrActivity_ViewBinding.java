/*
 * Attaches the Inr screen to its layout: the value view is found by id, cast to TextView, stored
 * in the activity and given a debounced listener that calls addNewHeartRateValue. unbind reverses
 * this and then calls the parent's unbind; it throws if run twice.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlTelemetrySingleInrActivity_ViewBinding extends AdlTelemetrySingleActivity_ViewBinding {
  private AdlTelemetrySingleInrActivity target;

  private View measureInrValueView;

  public AdlTelemetrySingleInrActivity_ViewBinding(AdlTelemetrySingleInrActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AdlTelemetrySingleInrActivity_ViewBinding(final AdlTelemetrySingleInrActivity target, View source) {
    // The parent is bound first, so the shared base views are ready before this one.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.measure_inr_value, "field 'measureInrValue' and method 'addNewHeartRateValue'");
    target.measureInrValue = Utils.castView(view, R.id.measure_inr_value, "field 'measureInrValue'", TextView.class);
    measureInrValueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewHeartRateValue();
      }
    });
  }

  @Override
  public void unbind() {
    AdlTelemetrySingleInrActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.measureInrValue = null;

    // Detaching the listener drops its reference to the activity, which the anonymous listener
    // holds through the final target parameter.
    measureInrValueView.setOnClickListener(null);
    measureInrValueView = null;

    super.unbind();
  }
}
