/*
 * Adds an image slot on measure slot 3 to the shared diary row views; the adapter uses it to show
 * the thermometer kind.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import it.weltavel.app.R;

class AdlDiarySingleTemperatureViewHolder extends AdlDiarySingleViewHolder {

    @BindView(R.id.diary_item_measure_3)
    ImageView deviceType;

    AdlDiarySingleTemperatureViewHolder(View itemView) {
        super(itemView);
    }

}
