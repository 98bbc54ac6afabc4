/*
 * Holds one notification row, a title and a description text view bound by id from the inflated
 * layout; it registers no click listener.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;

class AdlNotificationViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.notification_title) TextView title;
    @BindView(R.id.notification_description) TextView description;

    AdlNotificationViewHolder(View view) {
        super(view);
    }
}
