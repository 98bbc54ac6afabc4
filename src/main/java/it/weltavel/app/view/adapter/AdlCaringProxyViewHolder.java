package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

/**
 * Only the label listens for touches, so taps on the arrow are not forwarded.
 */
class AdlCaringProxyViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.caring_proxy_item_label) TextView label;
    @BindView(R.id.caring_proxy_item_arrow) ImageView arrow;

    AdlCaringProxyViewHolder(View v, MmcOnItemClickedEventListener listener) {
        super(v, listener);

        // Call the click listener whenever an item is clicked
        label.setOnClickListener(v13 -> listener.onItemClicked(v13, getAdapterPosition()));
        // Call the long-click listener whenever an item is long-clicked
        label.setOnLongClickListener(v15 -> listener.onItemLongClicked(v15, getAdapterPosition()));
    }
}
