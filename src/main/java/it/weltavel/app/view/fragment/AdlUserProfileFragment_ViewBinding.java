/*
 * Links the two @BindView fields of AdlUserProfileFragment to the views with matching ids under
 * the given root view, and unbind sets them back to null.
 */
package it.weltavel.app.view.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlUserProfileFragment_ViewBinding implements Unbinder {
  private AdlUserProfileFragment target;

  public AdlUserProfileFragment_ViewBinding(AdlUserProfileFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_view_rv, "field 'recyclerView'", RecyclerView.class);
    target.emptyLabel = Utils.findRequiredViewAsType(source, R.id.list_view_empty_label, "field 'emptyLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    AdlUserProfileFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyLabel = null;
  }
}
