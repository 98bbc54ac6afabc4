/*
 * Butter Knife binding for the metering template row: the constructor finds the required TextView
 * in the row view and stores it in the holder's label field, and unbind clears that field again.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlMeteringTemplateViewHolder_ViewBinding implements Unbinder {
  private AdlMeteringTemplateViewHolder target;

  public AdlMeteringTemplateViewHolder_ViewBinding(AdlMeteringTemplateViewHolder target, View source) {
    this.target = target;

    // The template row must hold a TextView with this id; it carries the label and the clicks.
    target.label = Utils.findRequiredViewAsType(source, R.id.metering_template_rv_item, "field 'label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdlMeteringTemplateViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field makes a second unbind fail at the check above instead of
    // running again.
    this.target = null;

    target.label = null;
  }
}
