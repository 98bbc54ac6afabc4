/*
 * Holds the label, value, unit and background container of one telemetry row. The generated
 * binding class fills these fields, and the adapter writes them on bind.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;

class AdlTelemetryContinuousViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.telemetry_continuous_measure_label)
    TextView measureLabel;
    @BindView(R.id.telemetry_continuous_measure_value)
    TextView measureValue;
    @BindView(R.id.telemetry_continuous_measure_unit)
    TextView measureUnit;
    /**
     * Row container whose background colour shows the threshold state.
     */
    @BindView(R.id.telemetry_continuous_item)
    ConstraintLayout measureItem;

    AdlTelemetryContinuousViewHolder(final View view) {

        super(view);

    }

}
