/*
 * Adds the body-fat and BMI text views, on the measure_4 and measure_3 ids, to the shared diary
 * row holder.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;

class AdlDiarySingleBodyWeightViewHolder extends AdlDiarySingleViewHolder {

    @BindView(R.id.diary_item_measure_4) TextView bodyFat;
    @BindView(R.id.diary_item_measure_3) TextView bmi;

    AdlDiarySingleBodyWeightViewHolder(View v) {
        super(v);
    }
}
