/*
 * Row holder for one reminder, holding the title and description TextViews that
 * AdlRemindersAdapter fills; the fields are bound by view id.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;

class AdlReminderViewHolder extends MmcBaseViewHolder {
  @BindView(R.id.reminder_title)
  TextView title;

  @BindView(R.id.reminder_description)
  TextView description;

  AdlReminderViewHolder(View view) {
    super(view);
  }
}
