package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.AdcCaringProxy;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

/**
 * An adapter to use when showing the list of caring proxy.
 * It forwards clicks and long-clicks on a caring proxy to the given listener.
 *
 * @see AdcCaringProxy
 * @see View
 */
public class AdlCaringProxiesAdapter extends MmcBaseRecyclerViewAdapter<AdcCaringProxy, AdlCaringProxyViewHolder> {

    /**
     * Receives clicks and long-clicks directly from each holder; the adapter adds no handling of
     * its own.
     */
    private final MmcOnItemClickedEventListener listener;

    /**
     * Constructor.
     *
     * @param data the data set to show.
     * @param context the Android application context.
     */
    public AdlCaringProxiesAdapter(AdcCaringProxy[] data, Context context, int itemLayout, MmcOnItemClickedEventListener listener) {
        super(data, context, itemLayout);
        this.listener = listener;
    }

    /**
     * Return the view holder to show.
     *
     * @param parent the parent ViewGroup.
     * @param viewType the view type.
     * @return a MmcBaseRecyclerViewHolder for the view item.
     * @see MmcBaseViewHolder
     * @see ViewGroup
     */
    @Override
    public AdlCaringProxyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlCaringProxyViewHolder(view, listener);
    }

    /**
     * Bind the item to the view at same position.
     *
     * @param holder the default base view holder.
     * @param position the position of the item.
     * @see MmcBaseViewHolder
     */
    @Override
    public void onBindViewHolder(AdlCaringProxyViewHolder holder, int position) {

        // Get the data model based on position
        AdcCaringProxy item = data.get(position);

        // Accounts get the user icon and every other proxy the group icon; only groups show the
        // arrow.
        holder.label.setText(item.label);
        holder.label.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(getContext(), item.isAccount() ? R.drawable.ic_caring_proxy_user : R.drawable.ic_caring_proxy_group),
                null, null, null);
        // Set on every bind, because holders are reused between accounts and groups.
        holder.arrow.setVisibility(item.isGroup() ? View.VISIBLE : View.GONE);
    }

    /**
     * Set the default comparator for this adapter.
     * The default comparator is used when first building the adapter.
     * Items are sorted by label.
     */
    @Override
    protected void setDefaultComparator() {
        // Ascending and case-sensitive, so "Zeta" sorts before "alpha"; a null label throws.
        this.comparator = (p1, p2) -> p1.label.compareTo(p2.label);
    }
}
