/*
 * Finds the row's text view by id, assigns it to the holder and clears it on unbind, which can
 * succeed only once.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlHomeMenuMainViewHolder_ViewBinding implements Unbinder {
  private AdlHomeMenuMainViewHolder target;

  public AdlHomeMenuMainViewHolder_ViewBinding(AdlHomeMenuMainViewHolder target, View source) {
    this.target = target;

    target.item = Utils.findRequiredViewAsType(source, R.id.home_rv_item, "field 'item'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdlHomeMenuMainViewHolder target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item = null;
  }
}
