/*
 * Lists reminders as one row per reminder, built from the given layout. Each row shows the
 * reminder's title and a description text produced by AdcReminderView.show.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import it.norsalio.adl.core.engine.model.AdcReminder;
import it.norsalio.adl.core.view.model.AdcReminderView;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;

public class AdlRemindersAdapter extends MmcBaseRecyclerViewAdapter<AdcReminder, AdlReminderViewHolder> {

  public AdlRemindersAdapter(AdcReminder[] data, Context context, int itemLayout) {
    super(data, context, itemLayout);
  }

  @NonNull
  @Override
  public AdlReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
    return new AdlReminderViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull AdlReminderViewHolder holder, int position) {
    AdcReminder item = data.get(position);

    String description = AdcReminderView.show(item, getContext());
    String title = item.getTitle();

    holder.title.setText(title);
    holder.description.setText(description);
  }

  @Override
  protected void setDefaultComparator() {
    // Sorts by begin date, newest first: f2 is compared with f1, so a reminder that begins in
    // March comes before one that begins in January.
    comparator = (f1, f2) -> f2.getBeginDate().compareTo(f1.getBeginDate());
  }
}
