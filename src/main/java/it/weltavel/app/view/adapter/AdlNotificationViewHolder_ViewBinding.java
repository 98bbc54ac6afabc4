/*
 * Binds the notification holder's title and description by view id and clears them again on
 * unbind. Both ids are required lookups, so a layout missing either one fails here, at bind time.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlNotificationViewHolder_ViewBinding implements Unbinder {
  private AdlNotificationViewHolder target;

  public AdlNotificationViewHolder_ViewBinding(AdlNotificationViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.notification_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.notification_description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    AdlNotificationViewHolder target = this.target;
    // Because the target is nulled on the first call, a second unbind throws instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
  }
}
