/*
 * Holds a measure preference row: a label and a radio group with a metric and an imperial button.
 * When a listener is given, clicks and long clicks on either radio button are reported with the
 * clicked view and the holder's adapter position.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

class AdlMeasurePreferenceViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.preferences_measure_label)
    TextView label;
    @BindView(R.id.preferences_measure_unit_metric_rb)
    RadioButton unitMetric;
    @BindView(R.id.preferences_measure_unit_imperial_rb)
    RadioButton unitImperial;
    @BindView(R.id.preferences_measure_unit_rg)
    RadioGroup unitsGroup;

    AdlMeasurePreferenceViewHolder(@NonNull View itemView, final MmcOnItemClickedEventListener listener) {
        super(itemView, listener);
        // With a null listener the buttons still toggle within their group, but nothing is
        // reported.
        if (listener != null) {
            // The position is read at click time, so it follows item moves; it can be
            // RecyclerView.NO_POSITION (-1) while an update is pending. The button itself is
            // passed, so the listener can reach its group through getParent.
            unitMetric.setOnClickListener(view -> listener.onItemClicked(view, getAdapterPosition()));
            unitImperial.setOnClickListener(view -> listener.onItemClicked(view, getAdapterPosition()));
            unitMetric.setOnLongClickListener(view -> listener.onItemLongClicked(view, getAdapterPosition()));
            unitImperial.setOnLongClickListener(view -> listener.onItemLongClicked(view, getAdapterPosition()));
        }
    }
}
