/*
 * Holds one metering template row, a single label, and forwards taps and long taps on that label
 * to the listener along with the row's current adapter position. When the listener is null, the
 * label gets no handlers at all.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

public class AdlMeteringTemplateViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.metering_template_rv_item)
    TextView label;

    AdlMeteringTemplateViewHolder(View view, MmcOnItemClickedEventListener listener) {
        super(view, listener);
        if (listener != null) {
            // The position is read when the tap happens, not when the holder is built, so it stays
            // correct after the row is rebound.
            label.setOnClickListener(v -> listener.onItemClicked(v, getAdapterPosition()));
            label.setOnLongClickListener(v -> listener.onItemLongClicked(v, getAdapterPosition()));
        }
    }
}
