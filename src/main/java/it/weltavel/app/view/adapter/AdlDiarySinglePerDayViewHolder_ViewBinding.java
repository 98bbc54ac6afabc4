/*
 * Fills the six text views of a daily diary row from the inflated layout and nulls them on unbind,
 * so the holder stops referencing released views. Construction binds the fields, and unbind is
 * allowed once per binding.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlDiarySinglePerDayViewHolder_ViewBinding implements Unbinder {
  private AdlDiarySinglePerDayViewHolder target;

  public AdlDiarySinglePerDayViewHolder_ViewBinding(AdlDiarySinglePerDayViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a TextView; the quoted field name
    // goes into that error message.
    target.date = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_date, "field 'date'", TextView.class);
    target.breakfast = Utils.findRequiredViewAsType(source, R.id.diary_item_breakfast, "field 'breakfast'", TextView.class);
    target.lunch = Utils.findRequiredViewAsType(source, R.id.diary_item_lunch, "field 'lunch'", TextView.class);
    target.evening = Utils.findRequiredViewAsType(source, R.id.diary_item_evening, "field 'evening'", TextView.class);
    target.supper = Utils.findRequiredViewAsType(source, R.id.diary_item_supper, "field 'supper'", TextView.class);
    target.night = Utils.findRequiredViewAsType(source, R.id.diary_item_night, "field 'night'", TextView.class);
  }

  @Override
  public void unbind() {
    AdlDiarySinglePerDayViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind fail at the check above.
    this.target = null;

    target.date = null;
    target.breakfast = null;
    target.lunch = null;
    target.evening = null;
    target.supper = null;
    target.night = null;
  }
}
