/*
 * Shows profile label and content pairs, and turns a click on the content into an email compose or
 * a phone dial when the item carries an action. The adapter passes itself to each holder as the
 * click listener, and the holder forwards clicks with the adapter position. Rows that have an
 * action and content other than the not-available text are drawn in the accent colour and react to
 * clicks. onBindViewHolder and onItemClicked apply this same test, so the two must change
 * together.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import it.weltavel.app.R;
import it.norsalio.mmc.core.util.MmcStringUtils;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

import java.util.Objects;

import timber.log.Timber;

public class AdlUserProfileAdapter extends MmcBaseRecyclerViewAdapter<AdlUserProfileItem, AdlUserProfileViewHolder> implements MmcOnItemClickedEventListener {

    /**
     * Action keys matched in onItemClicked; any other action string does nothing on click.
     */
    public static final String ACTION_PHONE = "it.weltavel.app.action.phone";
    public static final String ACTION_EMAIL = "it.weltavel.app.action.email";

    /**
     * Localized not-available text; content equal to it disables the link.
     */
    private final String notAvailable = getContext().getString(R.string.not_available);

    /**
     * @param array  the data
     * @param layout the layout
     */
    public AdlUserProfileAdapter(final AdlUserProfileItem[] array, final Context context, final int layout) {

        super(array, context, layout);
    }

    @Override
    protected void setDefaultComparator() {

        // no comparator needed here
    }

    @Override
    public AdlUserProfileViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlUserProfileViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(final AdlUserProfileViewHolder holder, final int position) {

        final AdlUserProfileItem item = data.get(position);
        holder.label.setText(item.label);
        // Content is rendered as HTML, while the click handlers use the raw string.
        holder.content.setText(MmcStringUtils.fromHtml(item.content));
        holder.content.setTextColor(ContextCompat.getColor(getContext(), !TextUtils.isEmpty(item.action) && !item.content.equals(notAvailable) ? R.color.colorAccent : R.color.mmc_black));

    }

    @Override
    public void onItemClicked(final View view, final int position) {

        Timber.d("onItemClicked called");

        final AdlUserProfileItem item = data.get(position);
        Timber.d("Item clicked %s", item);
        if (!TextUtils.isEmpty(item.action) && !item.content.equals(notAvailable)) {
            // requireNonNull cannot fail here, because the isEmpty test above already rules out
            // null.
            switch (Objects.requireNonNull(item.action)) {
                case ACTION_EMAIL :
                    sendMail(item);
                    break;
                case ACTION_PHONE :
                    startCall(item);
                    break;
            }
        }

    }

    @Override
    public boolean onItemLongClicked(final View view, final int position) {

        // Returns false so the long press is not consumed.
        return false;
    }

    private void sendMail(final AdlUserProfileItem item) {

        final String value = item.content;
        // Only content matching the email pattern opens a mail app; anything else shows a short
        // toast.
        if (MmcStringUtils.matches(value, MmcStringUtils.PATTERN_ID_EMAIL)) {
            final String[] emails = { value };

            final Intent intent = new Intent(Intent.ACTION_SENDTO);
            // A bare mailto: URI limits the handlers to email apps, and the recipient travels in
            // the EXTRA_EMAIL array.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
            getContext().startActivity(intent);
        } else {
            //toast message
            Toast.makeText(getContext(), R.string.toast_email_not_valid, Toast.LENGTH_SHORT).show();
        }
    }

    private void startCall(final AdlUserProfileItem item) {

        final String phone = item.content;
        if (!TextUtils.isEmpty(phone)) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
            // fromParts builds the tel URI from the raw content.
            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
            getContext().startActivity(intent);
        }
    }

}
