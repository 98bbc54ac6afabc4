/*
 * Holds one fact row and forwards taps and long presses on its container to the listener given at
 * construction, passing the holder's current adapter position.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

class AdlFactViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.fact_timestamp)
    TextView timestamp;
    @BindView(R.id.fact_value)
    TextView value;
    @BindView(R.id.fact_handled)
    TextView handled;
    @BindView(R.id.fact_container)
    ConstraintLayout container;

    AdlFactViewHolder(View view, MmcOnItemClickedEventListener listener) {
        super(view, listener);

        // The position is read when the tap happens, not at creation, because a recycled holder
        // shows different items over time.
        container.setOnClickListener(l -> listener.onItemClicked(l, getAdapterPosition()));
        container.setOnLongClickListener(l -> listener.onItemLongClicked(l, getAdapterPosition()));
    }

}
