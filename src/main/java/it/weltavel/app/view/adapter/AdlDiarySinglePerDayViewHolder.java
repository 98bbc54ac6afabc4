/*
 * Holds the date label and the five per-slot text views of a daily diary row; ButterKnife fills
 * them through the generated binding, matching each field to its layout id.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;

class AdlDiarySinglePerDayViewHolder extends MmcBaseViewHolder {

  @BindView(R.id.diary_item_measure_date)
  TextView date;

  @BindView(R.id.diary_item_breakfast)
  TextView breakfast;

  @BindView(R.id.diary_item_lunch)
  TextView lunch;

  @BindView(R.id.diary_item_evening)
  TextView evening;

  @BindView(R.id.diary_item_supper)
  TextView supper;

  @BindView(R.id.diary_item_night)
  TextView night;

  AdlDiarySinglePerDayViewHolder(View view) {
    super(view);
  }
}
