/*
 * Adds the diastolic and heart-rate text views, on the measure_4 and measure_3 ids, which the
 * glucose row binds to icons.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;

class AdlDiarySingleBloodPressureViewHolder extends AdlDiarySingleViewHolder {

    @BindView(R.id.diary_item_measure_4) TextView diastolic;
    @BindView(R.id.diary_item_measure_3) TextView heartRate;

    AdlDiarySingleBloodPressureViewHolder(View v) {
        super(v);
    }
}
