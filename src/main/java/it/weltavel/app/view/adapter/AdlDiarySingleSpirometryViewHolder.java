/*
 * Holds the spirometry diary row's two extra text views, bound to measure slots 3 and 4, in
 * addition to the shared date, medication and first-measure views.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;

class AdlDiarySingleSpirometryViewHolder extends AdlDiarySingleViewHolder {

    @BindView(R.id.diary_item_measure_3)
    TextView fev1fev6ratio;
    @BindView(R.id.diary_item_measure_4)
    TextView fev6;

    AdlDiarySingleSpirometryViewHolder(View itemView) {
        super(itemView);
    }

}
