/*
 * Binds AdlSurveySectionViewHolder's four fields to the section_ views by id, and sets them to
 * null on unbind.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlSurveySectionViewHolder_ViewBinding implements Unbinder {
  private AdlSurveySectionViewHolder target;

  public AdlSurveySectionViewHolder_ViewBinding(AdlSurveySectionViewHolder target, View source) {
    this.target = target;

    // Each view must exist and have the expected type; otherwise the lookup throws and names the
    // field.
    target.title = Utils.findRequiredViewAsType(source, R.id.section_title, "field 'title'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.section_status, "field 'status'", TextView.class);
    target.btnCompile = Utils.findRequiredViewAsType(source, R.id.section_btn_compile, "field 'btnCompile'", Button.class);
    target.btnReset = Utils.findRequiredViewAsType(source, R.id.section_btn_reset, "field 'btnReset'", Button.class);
  }

  @Override
  public void unbind() {
    AdlSurveySectionViewHolder target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.status = null;
    target.btnCompile = null;
    target.btnReset = null;
  }
}
