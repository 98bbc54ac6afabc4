/*
 * Diary row holder that adds a heart-rate text view, bound to the layout's third measure id, to
 * the shared row fields.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;

class AdlDiarySinglePulseOximetryViewHolder extends AdlDiarySingleViewHolder {

  @BindView(R.id.diary_item_measure_3)
  TextView heartRate;

  AdlDiarySinglePulseOximetryViewHolder(View view) {
    super(view);
  }
}
