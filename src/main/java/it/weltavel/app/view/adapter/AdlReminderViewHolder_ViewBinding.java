/*
 * Binds AdlReminderViewHolder's title and description fields to the reminder_title and
 * reminder_description views, and clears them again on unbind.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlReminderViewHolder_ViewBinding implements Unbinder {
  private AdlReminderViewHolder target;

  public AdlReminderViewHolder_ViewBinding(AdlReminderViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the view is missing or has another type.
    target.title = Utils.findRequiredViewAsType(source, R.id.reminder_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.reminder_description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    AdlReminderViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
  }
}
