/*
 * Adds the activity and meal icon views to the shared diary row holder, bound by the measure_4 and
 * measure_3 ids.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import it.weltavel.app.R;

class AdlDiarySingleBloodGlucoseViewHolder extends AdlDiarySingleViewHolder {

    @BindView(R.id.diary_item_measure_4) ImageView motionActivity;
    @BindView(R.id.diary_item_measure_3) ImageView meal;

    AdlDiarySingleBloodGlucoseViewHolder(View v) {
        super(v);
    }
}
