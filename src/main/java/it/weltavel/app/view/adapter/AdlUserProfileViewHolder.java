/*
 * Holds one profile row's label and content views, and routes taps on the content field to the
 * listener together with the current adapter position.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

class AdlUserProfileViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.user_profile_item_label)
    TextView label;
    @BindView(R.id.user_profile_item_content)
    EditText content;

    AdlUserProfileViewHolder(final View view, final MmcOnItemClickedEventListener listener) {

        super(view, listener);

        // Clicks are attached to the content field rather than the whole row; with a null listener
        // the field gets no handlers.
        if (listener != null) {
            // The position is read at click time, so it reflects rows moved after binding.
            content.setOnClickListener(v -> listener.onItemClicked(v, getAdapterPosition()));
            content.setOnLongClickListener(v -> listener.onItemLongClicked(v, getAdapterPosition()));
        }
    }

}
