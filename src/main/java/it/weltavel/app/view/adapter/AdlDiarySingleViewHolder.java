/*
 * Serves as the base for the diary row holders, keeping the date-time, medication icon and
 * first-measure views that every diary layout shares; subclasses add their own measure slots.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;

abstract class AdlDiarySingleViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.diary_item_measure_date_time)
    TextView dateTime;
    @BindView(R.id.diary_item_medication)
    ImageView medication;
    @BindView(R.id.diary_item_measure_1)
    TextView measure1;

    AdlDiarySingleViewHolder(View itemView) {
        super(itemView);
    }

}
