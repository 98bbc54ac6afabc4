/*
 * Holds the single text view of a home menu row and passes the click listener on to the base
 * holder.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

class AdlHomeMenuMainViewHolder extends MmcBaseViewHolder {

    /**
     * Carries both the label and the icon, which the adapter sets as a compound drawable.
     */
    @BindView(R.id.home_rv_item)
    TextView item;

    AdlHomeMenuMainViewHolder(@NonNull View itemView, final MmcOnItemClickedEventListener listener) {
        super(itemView, listener);
    }
}
